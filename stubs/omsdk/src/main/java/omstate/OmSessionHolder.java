// Stand-in for the Open Measurement SDK's per-session state holder: the web view the session's
// events go to and the ad's last known state. For an HTML session that is the ad's own web view;
// for a native one the holder makes a hidden web view that runs the measurement script and the
// verification scripts.
package omstate;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import omsdk.AdSessionContext;
import omsdk.AdSessionContextType;
import omsdk.VerificationScriptResource;
import omtimer.OmTimerHolder;
import registry.ServiceRegistry;

public final class OmSessionHolder {

    public enum AdState {
        /** No state measured since the ad view was set. */
        AD_STATE_IDLE,
        AD_STATE_VISIBLE,
        AD_STATE_HIDDEN
    }

    /** A native session's web view lives on this long after close, so it hears finishSession. */
    private static final long DESTROY_DELAY_MS = 1000L;

    private WebView webView;
    private final boolean ownsWebView;
    /** System.nanoTime of the last change of adState. */
    public long lastUpdate;
    public AdState adState = AdState.AD_STATE_IDLE;

    @SuppressLint("SetJavaScriptEnabled")
    public OmSessionHolder(AdSessionContext context) {
        lastUpdate = ServiceRegistry.getInstance().dispatcher.timer.nanoTime();
        if (context.type == AdSessionContextType.HTML) {
            webView = context.webView;
            ownsWebView = false;
        } else {
            webView = new WebView(ServiceRegistry.getInstance().dispatcher.context);
            webView.getSettings().setJavaScriptEnabled(true);
            StringBuilder page = new StringBuilder("<html><head><script>")
                    .append(context.omidJsScriptContent)
                    .append("</script>");
            for (VerificationScriptResource resource : context.verificationScriptResources) {
                page.append("<script src=\"").append(resource.resourceUrl).append("\"></script>");
            }
            page.append("</head><body></body></html>");
            webView.loadDataWithBaseURL(context.contentUrl, page.toString(), "text/html", "UTF-8", null);
            ownsWebView = true;
        }
    }

    /**
     * @return the web view events go to, null once closed
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Lets go of the web view; one the holder made is destroyed shortly after.
     */
    public void close() {
        WebView closed = webView;
        webView = null;
        if (ownsWebView && closed != null) {
            OmTimerHolder.mainHandler.postDelayed(closed::destroy, DESTROY_DELAY_MS);
        }
    }
}

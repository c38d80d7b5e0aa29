// Stand-in for the Open Measurement SDK's JavaScript bridge: calls a method of the measurement
// script (the page's for an HTML session, the library's own for a native one) in a session's web
// view. Each call is recorded on the activation's MessageBus, where it can be read back.
package omcore;

import android.webkit.WebView;

import org.json.JSONObject;

import registry.ServiceRegistry;

public final class OmJsBridge {

    public static final OmJsBridge instance = new OmJsBridge();

    private OmJsBridge() {
    }

    public void callMethod(WebView webView, String method) {
        callMethod(webView, method, null);
    }

    /**
     * Calls omidBridge.method(data) in the web view; a null web view (an ended session) gets
     * nothing.
     *
     * @param data the method's argument, or null for none
     */
    public void callMethod(WebView webView, String method, JSONObject data) {
        if (webView == null) {
            return;
        }
        String script = "if (window.omidBridge !== undefined) { omidBridge." + method + "("
                + (data == null ? "" : data.toString()) + "); }";
        ServiceRegistry.getInstance().dispatcher.send(webView, method, script);
    }
}

// Stand-in for the Open Measurement SDK's dispatcher, made by activation (app.bootstrap.
// SdkInitializer): it carries the library's calls into web views on the activating thread, and
// holds the application context and the clock the library uses.
package dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.logging.Level;

import registry.ServiceRegistry;

public final class Dispatcher {

    public final Handler handler;
    public final Context context;
    public final TimerHelper timer;
    private final ServiceRegistry registry;

    public Dispatcher(Handler handler, Context context, TimerHelper timer, ServiceRegistry registry) {
        this.handler = handler;
        this.context = context;
        this.timer = timer;
        this.registry = registry;
    }

    /**
     * Records the call on the registry's bus, then evaluates script in the web view: at once on the
     * handler's thread, else posted to it.
     *
     * @param method the name of the script's method, as recorded
     */
    public void send(WebView webView, String method, String script) {
        registry.bus.record(webView, method);
        registry.logger.log(Level.FINE, "OM " + method + " at " + timer.nanoTime());
        if (Looper.myLooper() == handler.getLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            handler.post(() -> webView.evaluateJavascript(script, null));
        }
    }
}

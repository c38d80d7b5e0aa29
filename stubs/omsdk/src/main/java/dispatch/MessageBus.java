// Stand-in for the Open Measurement SDK's message bus: the record, per web view, of the
// measurement script methods called in it, in order (e.g. startSession, loaded,
// impressionOccurred, start, firstQuartile, ..., finishSession).
package dispatch;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class MessageBus {

    private final Map<WebView, List<String>> sent = new WeakHashMap<>();

    public synchronized void record(WebView webView, String method) {
        List<String> methods = sent.get(webView);
        if (methods == null) {
            methods = new ArrayList<>();
            sent.put(webView, methods);
        }
        methods.add(method);
    }

    /**
     * @return a copy of the methods called in webView so far, oldest first
     */
    public synchronized List<String> methodsSentTo(WebView webView) {
        List<String> methods = sent.get(webView);
        return methods == null ? new ArrayList<>() : new ArrayList<>(methods);
    }
}

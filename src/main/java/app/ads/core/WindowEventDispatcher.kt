package app.ads.core

import app.webview.StringReceiver
import org.json.JSONObject

/**
 * Dispatches a window event using the provided string receiver.
 *
 * @property webView the web view of the page the event is dispatched to
 * @property eventName the name of the event to be processed.
 * @property eventDetail the details of the event to be processed.
 */
class WindowEventDispatcher(
    private val webView: StringReceiver,
    private val eventName: String,
    private val eventDetail: String
){

    /**
     * Dispatches the window event using the provided string receiver.
     */
    suspend fun dispatch() {
        // Both values are quoted as JS string literals, so listeners receive detail as a string,
        // not a parsed object.
        webView.evaluateJavascript(
            "window.dispatchEvent(new CustomEvent(${JSONObject.quote(eventName)}, { detail: ${JSONObject.quote(eventDetail)} }));"
        )
    }

}

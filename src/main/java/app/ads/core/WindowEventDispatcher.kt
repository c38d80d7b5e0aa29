package app.ads.core

import app.webview.StringReceiver
import org.json.JSONObject

/**
 * Dispatches a window event using the provided string receiver.
 *
 * @property jsEngine the JavaScript engine
 * @property eventName the name of the event to be processed.
 * @property eventDetail the details of the event to be processed.
 */
class WindowEventDispatcher(
    private val jsEngine: StringReceiver,
    private val eventName: String,
    private val eventDetail: String
){

    /**
     * Dispatches the window event using the provided string receiver.
     */
    suspend fun dispatch() {
        // Both values are quoted as JS string literals, so listeners receive detail as a string,
        // not a parsed object.
        jsEngine.evaluateJavascript(
            "window.dispatchEvent(new CustomEvent(${JSONObject.quote(eventName)}, { detail: ${JSONObject.quote(eventDetail)} }));"
        )
    }

}

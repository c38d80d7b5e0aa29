/*
 * Gives page script a second bridge whose methods forward browser-style actions to the
 * JsMessageHandler. Each action is named by one of the INTERFACE_ACTION constants, and any url,
 * uri or params text is passed through unchanged as the message argument. Boolean flags are sent
 * as the text true or false.
 */
package jsbridge

import android.webkit.JavascriptInterface
import app.webview.JsMessageHandler
import app.webview.onJsMessage
import org.json.JSONObject

/**
 * These strings are the message names the handler receives, so renaming one changes what the
 * handler sees.
 */
const val INTERFACE_ACTION_CLOSE = "close"
const val INTERFACE_ACTION_OPEN = "open"
const val INTERFACE_ACTION_SET_ORIENTATION_PROPERTIES = "setOrientationProperties"
const val INTERFACE_ACTION_USE_CUSTOM_CLOSE = "useCustomClose"
const val INTERFACE_ACTION_PLAY_VIDEO = "playVideo"
const val INTERFACE_ACTION_CREATE_CALENDAR_EVENT = "createCalendarEvent"
const val INTERFACE_ACTION_STORE_PICTURE = "storePicture"

internal class BrowserJsInterface(private val onJSMessageHandler: JsMessageHandler) {
    @JavascriptInterface
    fun close() {
        onJSMessageHandler.onJsMessage(INTERFACE_ACTION_CLOSE)
    }

    @JavascriptInterface
    fun open(url: String) {
        onJSMessageHandler.onJsMessage(INTERFACE_ACTION_OPEN, url)
    }

    @JavascriptInterface
    fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientation: String) {
        // Both values are packed into one JSON object string, for example
        // {"allowOrientationChange":"true","forceOrientationChange":"portrait"}. The second key is
        // forceOrientationChange, not the parameter's name, and the flag is sent as text rather
        // than as a JSON boolean.
        val params = mapOf(
            "allowOrientationChange" to allowOrientationChange.toString(),
            "forceOrientationChange" to forceOrientation
        )
        onJSMessageHandler.onJsMessage(INTERFACE_ACTION_SET_ORIENTATION_PROPERTIES, JSONObject(params).toString())
    }

    @JavascriptInterface
    fun playVideo(url: String) {
        onJSMessageHandler.onJsMessage(INTERFACE_ACTION_PLAY_VIDEO, url)
    }

    @JavascriptInterface
    fun useCustomClose(useCustomClose: Boolean) {
        onJSMessageHandler.onJsMessage(INTERFACE_ACTION_USE_CUSTOM_CLOSE, useCustomClose.toString())
    }

    @JavascriptInterface
    fun createCalendarEvent(params: String) {
        onJSMessageHandler.onJsMessage(INTERFACE_ACTION_CREATE_CALENDAR_EVENT, params)
    }

    @JavascriptInterface
    fun storePicture(uri: String) {
        onJSMessageHandler.onJsMessage(INTERFACE_ACTION_STORE_PICTURE, uri)
    }
}

/*
 * Exposes methods that page script calls through the WebView JavaScript bridge. Each method
 * forwards one fixed message name, plus its argument where it takes one, to the JsMessageHandler.
 * No method parses or checks its argument: presentDialog and startWebtraffic pass their JSON text
 * through unchanged, and setClosable turns its flag into the text true or false. Bridge calls
 * arrive on a WebView background thread, not the main thread.
 */
package jsbridge

import android.webkit.JavascriptInterface
import app.webview.JsMessageHandler
import app.webview.onJsMessage

internal class AdJsInterface(private val onJSMessageHandler: JsMessageHandler) {
    @JavascriptInterface
    fun pageReady() {
        onJSMessageHandler.onJsMessage("pageReady")
    }

    @JavascriptInterface
    fun payoutComplete() {
        onJSMessageHandler.onJsMessage("payoutComplete")
    }

    @JavascriptInterface
    fun adDidComplete() {
        onJSMessageHandler.onJsMessage("adDidComplete")
    }

    @JavascriptInterface
    fun closeAd() {
        onJSMessageHandler.onJsMessage("closeAd")
    }

    @JavascriptInterface
    fun setRecoveryPostParameters(params: String) {
        onJSMessageHandler.onJsMessage("setRecoveryPostParameters", params)
    }

    @JavascriptInterface
    fun setClosable(showCloseButton: Boolean) {
        onJSMessageHandler.onJsMessage("setClosable", showCloseButton.toString())
    }

    @JavascriptInterface
    fun presentDialog(presentDialogJsonString: String) {
        onJSMessageHandler.onJsMessage("presentDialog", presentDialogJsonString)
    }

    @JavascriptInterface
    fun abort(context: String) {
        onJSMessageHandler.onJsMessage("abort", context)
    }

    @JavascriptInterface
    fun setTrampoline(trampoline: String) {
        onJSMessageHandler.onJsMessage("setTrampoline", trampoline)
    }

    @JavascriptInterface
    fun startWebtraffic(webTrafficJsonString: String) {
        onJSMessageHandler.onJsMessage("startWebtraffic", webTrafficJsonString)
    }

    @JavascriptInterface
    fun startOMSession(sessionData: String) {
        onJSMessageHandler.onJsMessage("startOMSession", sessionData)
    }

    @JavascriptInterface
    fun endOMSession() {
        onJSMessageHandler.onJsMessage("endOMSession")
    }

}

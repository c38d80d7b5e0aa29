package jsbridge

import android.webkit.JavascriptInterface
import app.webview.ScriptCallback
import app.webview.onResult

/**
 * Each method is callable from page JavaScript and forwards its own name as the event, plus any
 * argument as an unparsed string.
 */
internal class AdJsInterface(private val onJSMessageHandler: ScriptCallback) {
    /**
     * WebView invokes these on a background thread, not the UI thread.
     */
    @JavascriptInterface
    fun pageReady() {
        onJSMessageHandler.onResult("pageReady")
    }

    @JavascriptInterface
    fun payoutComplete() {
        onJSMessageHandler.onResult("payoutComplete")
    }

    @JavascriptInterface
    fun adDidComplete() {
        onJSMessageHandler.onResult("adDidComplete")
    }

    @JavascriptInterface
    fun closeAd() {
        onJSMessageHandler.onResult("closeAd")
    }

    @JavascriptInterface
    fun setRecoveryPostParameters(params: String) {
        onJSMessageHandler.onResult("setRecoveryPostParameters", params)
    }

    @JavascriptInterface
    fun setClosable(showCloseButton: Boolean) {
        // Sent as "true" or "false".
        onJSMessageHandler.onResult("setClosable", showCloseButton.toString())
    }

    @JavascriptInterface
    fun presentDialog(presentDialogJsonString: String) {
        onJSMessageHandler.onResult("presentDialog", presentDialogJsonString)
    }

    @JavascriptInterface
    fun abort(context: String) {
        onJSMessageHandler.onResult("abort", context)
    }

    @JavascriptInterface
    fun setTrampoline(trampoline: String) {
        onJSMessageHandler.onResult("setTrampoline", trampoline)
    }

    @JavascriptInterface
    fun startWebtraffic(webTrafficJsonString: String) {
        onJSMessageHandler.onResult("startWebtraffic", webTrafficJsonString)
    }

    @JavascriptInterface
    fun startOMSession(sessionData: String) {
        onJSMessageHandler.onResult("startOMSession", sessionData)
    }

    @JavascriptInterface
    fun endOMSession() {
        onJSMessageHandler.onResult("endOMSession")
    }

}

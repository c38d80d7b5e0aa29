/*
 * Adapts WebChromeClient callbacks to a WebChromeHandler. File choosers, permission requests and
 * JS dialogs go straight to the handler. A request for a new window becomes a URL passed to the
 * handler, and a fallback video poster is supplied when the platform gives none.
 */
package app.webview

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewChromeClient(private val client: WebChromeHandler) : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        // This web view is not added to any layout here; its client stops the popup's navigation
        // and hands the URL to the handler instead of loading it.
        val newWebView = WebView(view.context)
        newWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                client.onCreateWindow(url)
                return true
            }
        }
        // Putting the new view into the transport and sending the message completes the window
        // request, and returning true tells WebView that a window was made.
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = newWebView
        resultMsg.sendToTarget()
        return true
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        return client.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    override fun onJsAlert(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        // Alerts pass false and confirms pass true to the same prompt handler, so only a confirm
        // can be cancelled.
        return client.onJsPrompt(false, url, message, result)
    }

    override fun onJsConfirm(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        return client.onJsPrompt(true, url, message, result)
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        client.onPermissionRequest(request)
    }

    override fun getDefaultVideoPoster(): Bitmap {
        // The platform may return null here; a blank 10x10 ARGB_8888 bitmap is returned instead,
        // so the non-null return type holds.
        return super.getDefaultVideoPoster() ?: Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }
}

/*
 * Turns WebView callbacks into calls on a WebViewClientListener, passing strings and flags instead
 * of platform objects. The listener's return values decide URL overriding and request
 * interception. Page start and page finish each also send a snapshot of the history, and both
 * error callbacks go to the same listener method.
 */
package app.webview

import android.graphics.Bitmap
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebHistoryItem
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.draratix.android.sdk.utility.DraraTixLog

import java.net.MalformedURLException
import java.net.URL

class NavigationWebViewClient(val client: WebViewClientListener) : WebViewClient() {
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // If the listener returns true, the WebView does not load the URL itself; if it returns
        // false, loading goes ahead.
        return client.shouldOverride(request.url.toString(), request.isForMainFrame)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        client.onPageStarted(url)
        // History is reported after each start and after each finish, so one navigation usually
        // gives two history updates.
        reportNavigationState(view)
    }

    override fun onPageFinished(view: WebView, url: String) {
        client.onPageFinished(url)
        reportNavigationState(view)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // If the listener returns null, the WebView fetches the resource itself; the scheme may be
        // null for a URL that has none.
        return client.interceptRequest(
            request.url.toString(),
            request.url.scheme,
            request.isForMainFrame
        )
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        client.onReceivedError(
            description,
            errorCode.toString(),
            failingUrl
        )
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // This callback also fires for subresources, but it reports the view's current URL, not
        // the request's URL.
        client.onReceivedError(
            error.description.toString(),
            error.errorCode.toString(),
            view.url.toString()
        )
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        DraraTixLog.d("onRenderProcessGone for ${view?.hashCode()}")
        client.onRenderProcessGone()
        // Returning true keeps the app process alive, but the crashed WebView cannot be used
        // again.
        return true
    }

    // Reports the back/forward history and current location of the web view to the client
    fun reportNavigationState(view: WebView) {
        val history = view.copyBackForwardList()
        val size: Int = history.size
        val urls: MutableList<String> = mutableListOf()
        for (i in 0 until size) {
            val item: WebHistoryItem = history.getItemAtIndex(i)
            urls.add(item.url)
        }
        val host: String? = try {
            URL(view.url).host
        } catch (ex: MalformedURLException) {
            view.url
        }
        client.onHistoryChanged(
            view.canGoBack(),
            view.canGoForward(),
            history.currentIndex,
            history.currentItem?.url,
            host,
            view.title,
            urls
        )
    }
}

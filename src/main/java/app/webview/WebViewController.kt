/*
 * Connects a WebView's callbacks to named calls on the delegated AdController, and turns
 * WebViewEvent values coming back into actions on the attached WebBridgeListener. Most callbacks
 * are reported in a coroutine on scope through loadAd and do not wait for it. The callbacks that
 * must answer the WebView at once (JS prompt, file chooser, request interception) call showAd on
 * the calling thread instead. Incoming events reach accept and then handleEvent. The shared state
 * is the callback set by attachView and detachView, pending permission requests keyed by generated
 * ids, and at most one pending file-chooser callback.
 */
package app.webview

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.annotation.RequiresApi
import androidx.core.net.toUri
import app.ads.core.UrlNavigationListener
import app.ads.core.UrlNavigationResult
import app.flow.Consumer
import app.flow.ResultListener
import app.js.JsEngine
import app.presentation.AdController
import app.presentation.buildBindWebViewScript
import app.presentation.loadAd
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import presenter.LifecycleEventListener

@RequiresApi(21)
class WebViewController(
    private var callback: WebBridgeListener?,
    private val placementName: String,
    private var baseViewModelIdentifier: String,
    webviewFlow: SharedFlow<WebViewEvent>,
    private val jsEngine: JsEngine,
    private val scope: CoroutineScope,
    private val eventPublisher: AdController,
    private val urlFilter: UrlNavigationListener,
    private val lifecycleHandler: LifecycleEventListener,
    private val filteredCollector: ResultListener<WebViewEvent>
) : WebBridge,
    AdController by eventPublisher,
    UrlNavigationListener by urlFilter,
    LifecycleEventListener by lifecycleHandler,
    ResultListener<WebViewEvent> by filteredCollector,
    Consumer<WebViewEvent>,
    CoroutineScope by scope {

    init {
        // Events are delivered to this instance, filtered by the current ad id
        startCollecting(this, adId)

        // Kotlin runs property initializers in declaration order, so the fields declared below
        // this block are not yet set while init runs. Only this asynchronous coroutine may depend
        // on them.
        launch {
            val getWebViewConfiguration = loadAd(
                "getWebViewConfigurationString",
                null
            )
            // The configuration result is cast to String, so any other type throws inside this
            // coroutine and no event is handled.
            val parsedWebViewEvent = EventParser
                .parseEvent(
                    baseViewModelIdentifier,
                    getWebViewConfiguration as String
                )

            // handleEvent drives the WebView through the listener, so it is switched to the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                handleEvent(parsedWebViewEvent)
            }
        }
    }

    private var permissionRequests: MutableMap<Int, PermissionRequest> = mutableMapOf()
    private var nextPermissionId = 0
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    override fun accept(event: WebViewEvent) {
        handleEvent(event)
    }

    override fun onPageStarted(url: String) {
        scope.launch {
            loadAd("onPageStarted", mapOf("url" to url))
        }
    }

    override fun onPageFinished(url: String) {
        scope.launch {
            loadAd("onPageFinished", mapOf("url" to url))
        }
    }

    override fun onReceivedError(description: String, errorCode: String, url: String) {
        scope.launch {
            val params = mapOf(
                "errorMessage" to description,
                "errorCode" to errorCode,
                "url" to url
            )
            loadAd("onReceivedError", params)
        }
    }

    /**
     * Returning false lets the WebView load the URL itself. Returning true means the WebView loads
     * nothing for this request.
     */
    override fun shouldOverride(url: String, isMainFrame: Boolean): Boolean =
        when (val result = handleUrlNavigation(url, isMainFrame)) {
            UrlNavigationResult.Allowed -> false
            is UrlNavigationResult.Redirected -> {
                // On a redirect, the replacement URL is loaded through the listener with no user
                // agent, and the original navigation is suppressed.
                callback?.loadUrl(result.url, null)
                true
            }
            // OpenOutside and Blocked both stop the WebView. This method does not open anything
            // itself.
            UrlNavigationResult.OpenOutside -> true
            UrlNavigationResult.Blocked -> true
        }

    override fun interceptRequest(
        url: String,
        scheme: String?,
        isMainFrame: Boolean
    ): WebResourceResponse? {
        // The interception is only reported, and the result of showAd is ignored.
        scope.launch {
            val params = mapOf(
                "url" to url,
                "isMainFrame" to isMainFrame,
                "scheme" to scheme
            )
            showAd("shouldInterceptRequest", params)
        }
        // Null always lets the WebView fetch the resource normally.
        return null
    }

    override fun onRenderProcessGone() {
        DraraTixLog.e("onRenderProcessGone - The webview has reported a crash")
        scope.launch {
            loadAd("onWebViewCrash")
        }
        // onError is called right away and does not wait for the crash report coroutine.
        callback?.onError()
    }

    override fun onHistoryChanged(
        canGoBack: Boolean,
        canGoForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: List<String>
    ) {
        scope.launch {
            val params = mapOf(
                "canNavigateBack" to canGoBack,
                "canNavigateForward" to canGoForward,
                "currentIndex" to currentIndex,
                "currentUrl" to currentUrl,
                "currentHost" to currentHost,
                "currentTitle" to currentTitle,
                "history" to history.toTypedArray()
            )
            loadAd("onHistoryChanged", params)
        }
    }

    @RequiresApi(21)
    override fun onPermissionRequest(request: PermissionRequest) {
        // Each request takes its id at once, so one that arrives while another is still sent keeps
        // its own.
        val permissionId = nextPermissionId++
        scope.launch {
            // The request is kept until a PermissionResponseEvent with the same id arrives. For
            // example, two requests get ids 0 and 1, and a response carrying id 1 answers only the
            // second.
            permissionRequests[permissionId] = request

            val params = mapOf(
                "permissions" to request.resources,
                "permissionId" to permissionId
            )
            loadAd("permissionRequest", params)
        }
    }

    override fun onCreateWindow(url: String) {
        DraraTixLog.d("onCreateWindow $url")
        // No window is created here. The URL is only passed to the delegated onWindowOpen.
        onWindowOpen(url)
    }

    override fun onJsPrompt(
        showCancel: Boolean,
        url: String,
        message: String,
        jsResult: JsResult
    ): Boolean {
        val params = mapOf("url" to url, "message" to message, "showCancel" to showCancel)
        // showAd must return a Boolean, or the cast throws on the WebView's thread.
        val consumed = showAd("javaScriptAlertAttempt", params) as Boolean
        // When the prompt is consumed, the listener takes jsResult and must confirm or cancel it.
        // Otherwise it is settled here: cancelled if a cancel button was offered, confirmed if
        // not.
        if (consumed) {
            callback?.confirmJs(showCancel, message, jsResult)
        } else if (showCancel) {
            jsResult.cancel()
        } else {
            jsResult.confirm()
        }
        // Always true, so the WebView never shows its own dialog.
        return true
    }

    @SuppressLint("NewApi")
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        DraraTixLog.d("onShowFileChooser")
        // Only one chooser can be pending. Any earlier callback is answered with null first, so
        // the WebView is not left waiting on it.
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = filePathCallback

        val params = mapOf(
            "acceptTypes" to fileChooserParams.acceptTypes
        )

        // When this returns true, the stored callback is completed later by an ImageCapturedEvent.
        return showAd("openFileChooser", params) as Boolean
    }

    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        DraraTixLog.d("onDownloadStart $url with type $mimetype")
        // Only a Redirected result is acted on. Every other result leaves the download unhandled
        // here.
        val result = handleRedirect(url, mimetype)
        if (result is UrlNavigationResult.Redirected) {
            callback?.loadUrl(result.url, null)
        }
    }

    override fun onJsMessage(methodName: String, body: String?) {
        DraraTixLog.d("onJSMessage($methodName, $body")
        // Every JS message is reported. A message named pageReady also notifies the listener at
        // once.
        scope.launch {
            loadAd("onJSMessage", mapOf("name" to methodName, "body" to body))
        }

        if (methodName == "pageReady") {
            callback?.onPageReady()
        }
    }

    override fun onSizeChanged(width: Float, height: Float) {
        scope.launch {
            loadAd("webViewSizeChange", mapOf("height" to height, "width" to width))
        }
    }

    override fun rebind(baseAdIdentifier: String) {
        DraraTixLog.d("DraraTixWebVIew rebound from $baseViewModelIdentifier to $baseAdIdentifier")
        // The new identifier is stored before the bind script runs, so later parses in init use
        // it. The script runs synchronously with the current adId.
        baseViewModelIdentifier = baseAdIdentifier
        jsEngine.runScriptSync(buildBindWebViewScript(placementName, baseAdIdentifier, eventPublisher.adId))
    }

    override fun attachView(view: WebBridgeListener?) {
        callback = view
    }

    override fun detachView() {
        // Collection is cancelled first, so no event arrives after the listener is cleared.
        filteredCollector.cancel()
        launch {
            refresh()
        }
        callback = null
    }

    /**
     * Dispatches each incoming event to the listener. Event types not listed fall through to Unit
     * and are ignored. Every listener call is skipped while no view is attached.
     */
    private fun handleEvent(event: WebViewEvent) = when (event) {
        is WebViewEvent.LoadScriptsEvent -> event.scripts.forEach {
            callback?.evaluateJavascript(it)
        }
        is WebViewEvent.LoadDataEvent -> {
            // The onLoadData report is launched after the load request, and nothing waits for
            // either.
            callback?.loadData(event.url, event.data, event.mimeType, event.encoding)
            scope.launch {
                loadAd("onLoadData")
            }
        }
        is WebViewEvent.LoadUrlEvent -> {
            callback?.loadUrl(event.url, event.userAgent)
        }
        is WebViewEvent.NavigateBackEvent -> callback?.goBack()
        is WebViewEvent.NavigateForwardEvent -> callback?.goForward()
        is WebViewEvent.PermissionResponseEvent -> {
            // An unknown id does nothing. Granting always passes back every resource originally
            // requested, so partial grants are not possible.
            permissionRequests[event.permissionId]?.let {
                if (event.granted) {
                    it.grant(it.resources)
                } else {
                    it.deny()
                }
            }
            // The entry is removed whatever the outcome, so each id is answered at most once.
            permissionRequests.remove(event.permissionId)
        }
        is WebViewEvent.AddJavascriptInterfaceEvent -> callback?.addJavascriptInterfaces()
        is WebViewEvent.RemoveJavascriptInterfaceEvent -> callback?.removeJavascriptInterfaces()
        is WebViewEvent.PauseJavascriptExecutionEvent -> callback?.pauseWebView()
        is WebViewEvent.ResumeJavascriptExecutionEvent -> callback?.resumeWebView()
        is WebViewEvent.ImageCapturedEvent -> {
            // A blank path is answered with null, which the WebView treats as no file chosen.
            if (event.url.isBlank()) {
                DraraTixLog.d("Image capture returned with empty path.")
                fileChooserCallback?.onReceiveValue(null)
            } else {
                fileChooserCallback?.onReceiveValue(arrayOf(event.url.toUri()))
            }
            // Clearing the callback keeps the next onShowFileChooser from sending a second null to
            // a callback that is already answered.
            fileChooserCallback = null
        }
        is WebViewEvent.WebViewConfigUpdateEvent -> {
            callback?.applySettings(
                event.scrollable,
                event.bounceEnable,
                event.allowPinchGesture,
                event.linkPreview,
                event.javascriptEnabled,
                event.domStorageEnabled,
                event.loadWithOverviewMode,
                event.useWideViewPort,
                event.displayZoomControls,
                event.builtInZoomControls,
                event.supportMultiWindow,
                event.backgroundColor,
                event.customUserAgent,
                event.playbackRequiresUserAction
            )
        }
        else -> Unit
    }
}

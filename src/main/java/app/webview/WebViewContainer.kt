/*
 * Hosts one WebView in a FrameLayout and acts as the view side of a WebBridge presenter, which
 * drives it through the WebBridgeListener methods: loading URLs or data, running scripts, applying
 * settings and showing JavaScript dialogs. bind asks the app-wide ViewModelFactory for a bridge
 * and wires that one bridge in as navigation client, chrome handler, download listener and JS
 * interface target, so the JS interfaces can only be added once bind has set a presenter. Window
 * attach, detach and size changes are passed on to the presenter. A callback given to postUrl
 * waits for onPageReady, and destroy unwires everything before destroying the web view.
 */
package app.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import app.ads.core.toDp
import app.core.DefaultConfig
import app.presentation.ViewModelFactory
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog
import jsbridge.AdJsInterface
import jsbridge.BrowserJsInterface
import kotlinx.coroutines.CoroutineScope

/**
 * JvmOverloads makes the constructors needed for layout inflation; unless a web view is passed in,
 * WebViewFactory creates one.
 */
@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
class WebViewContainer @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    userAgent: String? = null,
    val webView: WebView = WebViewFactory.createWebView(context)
) : FrameLayout(context, attributeSet, defStyleAttr), WebBridgeListener {

    /**
     * Set true by onPageReady; nothing in this class sets it back to false.
     */
    var pageReady: Boolean = false
        private set

    /**
     * Runs once, from onPageReady, and is then cleared.
     */
    private var pendingCallback: (() -> Unit)? = null

    /**
     * Only one callback is kept, so a second postUrl made before the page is ready replaces the
     * first callback, and only the latest one runs.
     */
    fun postUrl(url: String, postData: ByteArray, callback: (() -> Unit)? = null) {
        webView.postUrl(url, postData)
        this.pendingCallback = callback
    }

    /**
     * Read once while the object is built, so unlike progress it does not follow later loads.
     */
    val currentUrl: String? = webView.url

    /**
     * The web view's current loading progress.
     */
    val progress: Int get() = webView.progress

    /**
     * Set by bind; while it is null, JS interfaces, lifecycle events and size changes are not
     * passed anywhere.
     */
    var presenter: WebBridge? = null

    /**
     * confirmJs needs this to build its dialog; while it is null, no dialog is shown and the
     * JsResult gets no answer.
     */
    var containingActivity: Activity? = null

    /**
     * When DefaultConfig has no core or application module, the factory is null, no clients are
     * installed and any earlier presenter stays in place.
     */
    fun bind(
        placementName: String,
        parentViewModelIdentifier: String = "",
        userAgent: String? = null
    ) {
        if (!userAgent.isNullOrBlank()) {
            webView.settings.userAgentString = userAgent
        }
        presenterFactory?.let { factory ->
            factory.createWebBridge(this, placementName, parentViewModelIdentifier).also {
                DraraTixLog.d("Updating webview with chrome, client, download, js listeners")
                webView.webViewClient = NavigationWebViewClient(it)
                webView.webChromeClient = WebViewChromeClient(it)
                webView.setDownloadListener(it)
                presenter = it
            }
        }
        // Runs after presenter is assigned, so the interfaces wrap the new bridge; without a
        // factory it uses the earlier presenter or does nothing.
        addJavascriptInterfaces()
    }

    /**
     * The interfaces are added again before each load because WebView exposes objects added by
     * addJavascriptInterface to pages loaded after the call.
     */
    override fun loadUrl(url: String, userAgent: String?) {
        addJavascriptInterfaces()
        DraraTixLog.d("loadUrl($url) with userAgent = $userAgent")
        if (!userAgent.isNullOrBlank()) {
            webView.settings.userAgentString = userAgent
        }
        webView.loadUrl(url)
    }

    /**
     * Loads [url] with the current user agent.
     */
    fun loadUrl(url: String) = loadUrl(url, null)

    /**
     * url serves as the base URL for relative links, and no history URL is given; the whole data
     * string is logged.
     */
    override fun loadData(
        url: String,
        data: String,
        mimeType: String,
        encoding: String
    ) {
        DraraTixLog.d("loadData $data")
        webView.loadDataWithBaseURL(url, data, mimeType, encoding, null)
    }

    /**
     * Matches addJavascriptInterfaces, which adds these two names only while a presenter exists.
     */
    override fun removeJavascriptInterfaces() {
        DraraTixLog.d("Removing JS Interfaces")
        if (presenter != null) {
            webView.removeJavascriptInterface("AndroidOfferViewerJavascriptInterface")
            webView.removeJavascriptInterface("mraidJSInterface")
        }
    }

    /**
     * The script's result is ignored.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun evaluateJavascript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    override fun goBack() {
        webView.goBack()
    }

    override fun goForward() {
        webView.goForward()
    }

    /**
     * The callback is cleared after it runs, so each postUrl callback runs at most once.
     */
    override fun onPageReady() {
        pageReady = true
        pendingCallback?.invoke()
        pendingCallback = null
    }

    override fun pauseWebView() {
        webView.onPause()
    }

    override fun resumeWebView() {
        webView.onResume()
    }

    @SuppressLint("AddJavascriptInterface")
    override fun addJavascriptInterfaces() {
        DraraTixLog.d("Attaching JS Interfaces")
        presenter?.let {
            webView.addJavascriptInterface(
                AdJsInterface(it),
                "AndroidOfferViewerJavascriptInterface"
            )
            webView.addJavascriptInterface(
                BrowserJsInterface(it),
                "mraidJSInterface"
            )
        }
    }

    /**
     * Turning scrolling back on only removes the listener; the scroll bars keep the state they
     * had.
     */
    fun setScrollEnabled(enabled: Boolean) {
        if (enabled) {
            webView.setOnTouchListener(null)
        } else {
            // Consuming move events keeps the web view from scrolling
            webView.setOnTouchListener { _, event ->
                event.action == MotionEvent.ACTION_MOVE
            }
            webView.isHorizontalScrollBarEnabled = false
            webView.isVerticalScrollBarEnabled = false
        }
    }

    /**
     * backgroundColor is hex without the leading #, for example "FF0000" becomes "#FF0000";
     * Color.parseColor throws IllegalArgumentException on text it cannot parse.
     */
    override fun applySettings(
        isScrollEnabled: Boolean,
        enableOverScroll : Boolean,
        isZoomEnabled: Boolean,
        linkPreview: Boolean,
        javaScriptEnabled: Boolean,
        domStorageEnable: Boolean,
        useLoadWithOverviewMode: Boolean,
        useWideViewPort: Boolean,
        showDisplayZoomControls: Boolean,
        showBuiltInZoomControls: Boolean,
        isMwOn: Boolean,
        backgroundColor: String,
        userAgent: String?,
        mediaPlaybackRequiresUserGesture: Boolean
    ) {
        setScrollEnabled(isScrollEnabled)
        webView.setBackgroundColor(Color.parseColor("#$backgroundColor"))
        webView.overScrollMode =
            if (enableOverScroll) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
        // Unlike bind, a whitespace-only agent is applied here.
        if (!userAgent.isNullOrEmpty()) {
            webView.settings.userAgentString = userAgent
        }
        webView.settings.javaScriptEnabled = javaScriptEnabled
        webView.settings.domStorageEnabled = domStorageEnable
        webView.settings.loadWithOverviewMode = useLoadWithOverviewMode
        webView.settings.useWideViewPort = useWideViewPort
        webView.settings.setSupportZoom(isZoomEnabled)
        webView.settings.displayZoomControls = showDisplayZoomControls
        webView.settings.builtInZoomControls = showBuiltInZoomControls
        webView.settings.setSupportMultipleWindows(isMwOn)
        // This setting exists only from Lollipop on, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mediaPlaybackRequiresUserGesture = mediaPlaybackRequiresUserGesture
        }
    }

    /**
     * The presenter hears of the attach before the view's own handling runs.
     */
    override fun onAttachedToWindow() {
        DraraTixLog.d("onAttachedToWindow ${presenter?.adId}")
        presenter?.onLifecycleEvent("onAttachedToWindow")
        super.onAttachedToWindow()
    }

    /**
     * Here the view's own handling runs first, and the presenter hears of the detach after it.
     */
    override fun onDetachedFromWindow() {
        DraraTixLog.d("onDetachedFromWindow ${presenter?.adId}")
        super.onDetachedFromWindow()
        presenter?.onLifecycleEvent("onDetachedFromWindow")
    }

    /**
     * Sizes reach the presenter in dp, converted with toDp for this context.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        presenter?.let {
            it.onSizeChanged(w.toDp(context), h.toDp(context))
        }
    }

    /**
     * Order matters: the presenter is detached and the interfaces are removed before presenter is
     * cleared, because that removal checks presenter.
     */
    fun destroy() {
        presenter?.detachView()
        // The JS interfaces are removed only while a presenter is set.
        removeJavascriptInterfaces()
        presenter = null
        containingActivity = null
        // Resetting both clients keeps callbacks fired during teardown from reaching the bridge;
        // about:blank is loaded before destroy.
        webView.webChromeClient = null
        webView.webViewClient = WebViewClient()
        webView.loadUrl("about:blank")
        webView.destroy()
    }

    /**
     * Asks the presenter to rebind to a new base ad identifier; does nothing if no presenter is
     * set.
     */
    fun sendBaseAdIdentifier(baseAdIdentifier: String) {
        presenter?.rebind(baseAdIdentifier)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun confirmJs(
        isPrompt: Boolean,
        message: String,
        jsResult: JsResult
    ) {
        // Without an activity, no dialog is shown; otherwise OK dismisses the dialog and then
        // confirms.
        containingActivity?.let { activity ->
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.draratix_ok) { di, _ ->
                    di.dismiss()
                    jsResult.confirm()
                }
                // Back or an outside touch reports cancel to JS, which waits on its dialog.
                .setOnCancelListener {
                    jsResult.cancel()
                }
                .apply {
                    // A prompt can also be cancelled by Cancel.
                    if (isPrompt) {
                        setNegativeButton(R.string.draratix_cancel) { di, _ ->
                            di.dismiss()
                            jsResult.cancel()
                        }
                            .setCancelable(true)
                    }
                }
                .create()
                .apply {
                    setCanceledOnTouchOutside(true)
                }
                .show()
        }
    }

    /**
     * Removes every child view, the web view included, but does not destroy the web view.
     */
    override fun onError() {
        DraraTixLog.d("Removing webview {" + webView.hashCode())
        removeAllViews()
    }

    /**
     * The web view fills the container; Android throws IllegalStateException if the view already
     * has a parent.
     */
    fun attachWebView(webView: WebView) {
        val layoutParams: FrameLayout.LayoutParams =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        webView.layoutParams = layoutParams
        addView(webView)
    }

    init {
        // Runs after the properties declared above, so currentUrl is read before the view is
        // attached.
        attachWebView(webView)
        // A null or blank agent keeps the web view's default one.
        if (!userAgent.isNullOrBlank()) {
            webView.settings.userAgentString = userAgent
        }
    }

    /**
     * These getters read DefaultConfig again on each access, so they return null until core and
     * its application module are set.
     */
    private val presenterFactory: ViewModelFactory?
        get() = DefaultConfig.DEFAULT.core?.applicationModule?.viewModelFactory

    private val scope: CoroutineScope?
        get() = DefaultConfig.DEFAULT.core?.applicationModule?.scope
}

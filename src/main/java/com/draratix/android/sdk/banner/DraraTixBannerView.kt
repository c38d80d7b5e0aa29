package com.draratix.android.sdk.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.Toast
import androidx.annotation.Keep
import app.ads.core.getAdSize
import app.ads.core.getPlacementName
import app.ads.core.toDp
import app.ads.core.toPx
import app.core.DefaultConfig
import app.presentation.ViewModelFactory
import app.webview.WebViewContainer
import app.webview.WebViewFactory
import bridge.event.BrowserCallbacks
import bridge.event.BrowserDelegate
import bridge.event.OverlayListener as BrowserListener
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.DraraTixState
import com.draratix.android.sdk.utility.DraraTixLog
import ad.events.BannerEventListener
import ad.events.BannerPresenter
import kotlin.math.roundToInt

/**
 * DraraTixBannerView represents an Ad View, which is loaded with the corresponding placement name.
 *
 */
@Keep
class DraraTixBannerView : FrameLayout, BannerEventListener, BrowserCallbacks, BrowserListener, DraraTixBannerAd {
    internal var presenter: BannerPresenter? = null

    /**
     * When no factory is assigned, the user session from the default configuration acts as the
     * factory. Presenters are only created if one of the two is non-null.
     */
    internal var presenterFactory: ViewModelFactory? = null
        get() {
            return field ?: DefaultConfig.DEFAULT.core?.applicationModule?.viewModelFactory
        }

    internal lateinit var webView: WebViewContainer
    private val browserDelegate: BrowserDelegate = BrowserDelegate(context)

    /**
     * Every assignment is forwarded by AttachedToWindowObserver to the current presenter's
     * setVisible.
     */
    private var attachedToWindow: Boolean by AttachedToWindowObserver(false, this)

    /** The layout listener of the current attach, removed again at detach. */
    private var visibilityListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    internal var draraTix: DraraTixIf = DraraTix

    @Keep
    override var listener: DraraTixBannerListener? = null

    @Keep
    override var placementName: String = ""

    @Keep
    override var adSize: DraraTixBannerSize? = null

    /**
     * Set when the attributes asked for a custom size. In that case adSize stays null and loadAd
     * builds the size from the measured view.
     */
    internal var useCustomSize = false
        private set

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            // Define adSize from attributes
            context.getAdSize(attrs)?.also {
                if (it is DraraTixBannerSize.DraraTixAdSizeCustom) {
                    useCustomSize = true
                } else {
                    adSize = it
                }
            }
            // Define placementName from attributes
            context.getPlacementName(attrs)?.also {
                placementName = it
            }
        }

        // webView is lateinit, so the first call must skip the indexOfChild check and always
        // create the container.
        prepareWebView(init = true)

        // Routes browser presented and closed events back to this view, which turns them into
        // listener callbacks.
        overlayListener = this
    }

    @Keep
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        placementName: String,
        adSize: DraraTixBannerSize
    ) : this(context, attrs, 0) {
        // These are assigned after the primary constructor has already sized the web view, so the
        // size only reaches the web view when loadAd calls prepareWebView.
        this.placementName = placementName
        this.adSize = adSize
    }

    private fun prepareWebView(init: Boolean = false) {
        // A new container is created only at init or after it was removed from this layout, for
        // example by reloadWebView. Otherwise the existing one is reused.
        if (init || indexOfChild(webView) == -1) {
            webView = WebViewContainer(
                context,
                webView = WebViewFactory.createWebView(context)
            )
            addView(webView)
        }
        // Runs on every call so a reused container still picks up the current adSize.
        updateWebViewSize()
    }

    private fun trackContainerVisibility() {
        // The view tag holds the last reported visibility, which overwrites any tag set by the
        // caller.
        tag = visibility
        visibilityListener = ViewTreeObserver.OnGlobalLayoutListener {
            val currentVisibility = visibility

            // Reports to the presenter only when visibility has changed since the last layout
            // pass.
            if (tag as Int != currentVisibility) {
                tag = currentVisibility
                presenter?.setBannerState(visibility)
            }
        }.also { viewTreeObserver.addOnGlobalLayoutListener(it) }
    }

    private fun updateWebViewSize() {
        adSize?.also {
            DraraTixLog.d("Updating webview banner with size: ${it.width}, ${it.height}")
            // adSize is in dp and is converted to px. The web view is centred inside this frame.
            webView.layoutParams = LayoutParams(it.width.toPx(context), it.height.toPx(context)).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    /**
     * Create calendar from string data
     * @param data String data to create calendar from
     */
    override fun createCalendarEvent(data: String) = browserDelegate.createCalendarEvent(data)

    /**
     * Callback when draratix browser closed
     */
    override fun draraTixBrowserClosed() {
        browserDelegate.overlayListener?.onDraraTixBrowserClosed()
    }

    /**
     * Open the url outside the application
     * @param url Url to open outside application
     */
    override fun openOutsideApplication(url: String) = browserDelegate.openOutsideApplication(url)

    /**
     * Open the share sheet with specified data
     * @param data Data for share sheet
     */
    override fun openShareSheet(data: String) = browserDelegate.openShareSheet(data)

    /**
     * Show draratix browser
     * @param placementName PlacementName to show in browser
     * @param baseAdId AdId for browser
     */
    override fun showDraraTixBrowser(placementName: String, baseAdId: String) = browserDelegate.showDraraTixBrowser(placementName, baseAdId)

    /**
     * Show platform browser
     * @param url Url to open in browser
     */
    override fun showPlatformBrowser(url: String) = browserDelegate.showPlatformBrowser(url)

    /**
     * Display a toast to user
     * @param resourceId Will use to retrieve text to display
     */
    fun showToast(resourceId: Int) {
        browserDelegate.overlayContext?.let { context ->
            Toast.makeText(
                context,
                context.getString(resourceId),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Whether the overlay of the ad is presented.
     */
    override var isOverlayPresented: Boolean
        get() = browserDelegate.isOverlayPresented
        set(value) {
            browserDelegate.isOverlayPresented = value
        }

    override var overlayContext: Context?
        get() = browserDelegate.overlayContext
        set(value) {
            browserDelegate.overlayContext = value
        }

    override var overlayListener: BrowserListener?
        get() = browserDelegate.overlayListener
        set(value) {
            browserDelegate.overlayListener = value
        }

    /**
     * Saves the photo at the given url
     * @param url Url of the photo to be saved
     */
    override suspend fun savePhoto(url: String) = browserDelegate.savePhoto(url)

    /**
     * Loads an ad for the placement
     */
    @Keep
    override fun loadAd() {
        // Measured size in dp. It is zero if the view has not been laid out yet.
        val actualWidth = width.toDp(context)
        val actualHeight = height.toDp(context)
        DraraTixLog.d("""
      DraraTixBannerView.loadAd 
          DraraTix = ${DraraTix.initializationState}
          placementName = $placementName
          definedSize = $adSize
          actualWidth = $actualWidth
          actualHeight = $actualHeight
          useCustomSize = $useCustomSize
      """)

        // Checks run in order: initialization, then placement, then size. Each failure notifies
        // the listener and returns before any presenter or web view work.
        if (draraTix.initializationState != DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixErrors.SDK_NOT_INITIALIZED
                .also { error ->
                    DraraTixLog.e(error.toString())
                    listener?.onAdFailedToLoad(this, error)
                }
            return
        }

        if (placementName.isBlank()) {
            DraraTixErrors.PLACEMENT_NAME_NOT_SET
                .also { error ->
                    DraraTixLog.e(error.toString())
                    listener?.onAdFailedToLoad(this, error)
                }
            return
        }

        // An explicit adSize wins over the custom flag. A custom size rounds the measured dp, e.g.
        // 320.4 by 49.6 becomes 320 by 50.
        val adSize = adSize ?: if (!useCustomSize) {
            DraraTixErrors.AD_SIZE_NOT_SET
                .also { error ->
                    DraraTixLog.e(error.toString())
                    listener?.onAdFailedToLoad(this, error)
                }
            return
        } else {
            // If user indicated custom size add an adSize with the measured width/height
            DraraTixBannerSize.DraraTixAdSizeCustom(actualWidth.roundToInt(), actualHeight.roundToInt())
        }

        // Prepare webview
        prepareWebView()

        // Create a presenter for the placement
        presenter = presenterFactory?.createBannerPresenter(this, placementName)?.apply {
            // Retrieve adId
            adId?.let { id ->
                // Pass the view's current size, attachment and visibility to the presenter
                setAdSize(
                    width.toDp(context),
                    height.toDp(context)
                )
                // The new presenter has not seen earlier changes, so the current attachment and
                // visibility are pushed once here.
                setVisible(attachedToWindow)
                setBannerState(visibility)
                // Pass the placement and ad id to the webview
                webView.bind(
                    this@DraraTixBannerView.placementName,
                    id
                )
                // Pass the banner size to the presenter
                setBannerSize(adSize, actualWidth, actualHeight)
            } ?: listener?.onAdFailedToLoad(this@DraraTixBannerView, DraraTixErrors.INVALID_BANNER_PLACEMENT_NAME)
        }
    }

    /**
     * Destroy the view
     */
    @Keep
    override fun destroy() {
        cleanup()
    }

    /**
     * The listener is cleared first, so no listener callbacks reach the app during teardown.
     */
    fun cleanup() {
        // destroy any references
        listener = null
        // cleanup models
        presenter?.detachView()
        presenter?.attachView(null)
        presenter = null
        // destroy ad views
        webView.destroy()
    }

    public override fun onAttachedToWindow() {
        DraraTixLog.d("onAttachedToWindow ${presenter?.adId}")

        // Through the delegate, this also calls setVisible(true) on the presenter.
        attachedToWindow = true

        trackContainerVisibility()

        super.onAttachedToWindow()
    }

    public override fun onDetachedFromWindow() {
        DraraTixLog.d("onDetachedFromWindow ${presenter?.adId}")

        attachedToWindow = false
        viewTreeObserver.removeOnGlobalLayoutListener(visibilityListener)

        super.onDetachedFromWindow()
    }

    /**
     * Callback when ad loaded successfully
     */
    override fun loadAdSuccess() {
        listener?.onAdLoaded(this)
    }

    /**
     * Callback when ad failed to load, with error
     * @param error Error to pass through
     */
    override fun loadAdFailure(error: DraraTixErrors) {
        listener?.onAdFailedToLoad(this, error)
    }

    /**
     * Callback when ad clicked
     */
    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    /**
     * Removes all child views
     */
    override fun reloadWebView() {
        // With the container removed, the next prepareWebView call creates a fresh one.
        removeAllViews()
    }

    /**
     * Remove presenter
     */
    override fun removePresenter() {
        presenter = null
    }

    /**
     * Callback when app has left application
     */
    override fun onOutsideAppPresented() {
        listener?.onAdLeftApplication(this)
    }

    /**
     * Callback when draratix browser presented
     */
    override fun onDraraTixBrowserPresented() {
        listener?.onAdOpened(this)
    }

    /**
     * Callback when draratix browser closed
     */
    override fun onDraraTixBrowserClosed() {
        listener?.onAdClosed(this)
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The size is pushed in dp, and only when the bounds actually changed.
        if (changed) {
            DraraTixLog.d("onLayout (${width.toDp(context)}, ${height.toDp(context)}) for ${presenter?.adId}")

            presenter?.setAdSize(
                width.toDp(context),
                height.toDp(context)
            )
        }

        super.onLayout(changed, left, top, right, bottom)
    }
}

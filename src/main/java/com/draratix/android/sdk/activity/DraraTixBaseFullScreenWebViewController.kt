/*
 * Sets up and loads a full-screen web-based ad on top of DraraTixBaseViewController.
 * createRootLayout puts the web view inside a black offer container and adds a hidden full-screen
 * video container over it in the root layout. On a fresh start, onCreated posts the catalog frame
 * unless the page is already ready. On recreation, restoreSavedState reloads content only if
 * payout had completed, and otherwise ends the ad. The ad's timeout and closability are copied
 * into the base controller at construction.
 */
package com.draratix.android.sdk.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.ads.core.ErrorDialog
import app.event.ErrorLogger
import app.event.EventSink
import app.fullscreen.JsEvent
import app.js.JsEngine
import app.measurement.WebViewBridge
import app.powersave.AdLifecycleObserver
import app.presentation.PresentationStatusProvider
import app.presentation.PresenterActions
import app.text2.TextUtil
import app.webview.WebViewContainer
import ad.model.Ad
import network.ListenerRegistry
import com.draratix.android.R
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.utility.HyprErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

/**
 * Base controller for full screen (rewarded) ad experiences
 */
internal class DraraTixBaseFullScreenWebViewController(
    activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    val ad: Ad,
    draraTixBaseViewControllerListener: DraraTixBaseViewController.ViewControllerListener,
    webView: WebViewContainer,
    val clientErrorController: ErrorLogger,
    activityResultListener: PresenterActions,
    placementName: String,
    catalogFrameParams: String,
    openMeasurementController: WebViewBridge?,
    powerSaveMode: AdLifecycleObserver,
    adProgressTracking: EventSink,
    assert: ThreadAssert,
    scope: CoroutineScope,
    networkConnectionMonitor: ListenerRegistry,
    internetConnectionDialog: ErrorDialog,
    adStateTracker: PresentationStatusProvider,
    jsEngine: JsEngine,
    fullScreenFlow: SharedFlow<JsEvent>
) : DraraTixBaseViewController(
    activity,
    savedInstanceState,
    draraTixBaseViewControllerListener,
    activityResultListener,
    placementName,
    powerSaveMode,
    adProgressTracking,
    webView,
    openMeasurementController,
    ad,
    scope,
    assert,
    networkConnectionMonitor,
    internetConnectionDialog,
    adStateTracker = adStateTracker,
    jsEngine = jsEngine,
    fullScreenFlow = fullScreenFlow,
    catalogFrameParams = catalogFrameParams
) {
    /**
     * Assigned only in createRootLayout, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var offerContainer: RelativeLayout
    /**
     * Stays null until createRootLayout runs and can only be reassigned inside this class.
     */
    var fullScreenVideoContainer: RelativeLayout? = null
        private set

    init {
        // Multiplied by 1000 to get milliseconds, so a value of 30 becomes 30000; the Long literal
        // makes the product a Long.
        offerInitiationTimeoutMillis = ad.offerInitiationTimeout * 1000L
        closable = ad.showCloseButton
    }

    override fun restoreSavedState(savedInstanceState: Bundle) {
        super.restoreSavedState(savedInstanceState)
        // There are three outcomes. If a recovery value exists, it is posted to the catalog frame.
        // If not, a thank-you URL is loaded by GET. If neither is present, an internal error is
        // logged and the ad ends.
        if (isPayoutComplete) {
            // If we are restoring an offer that had completed, reload its recovery url
            // or the thank you url
            //
            recoveryParam?.let { loadUrl(it) } ?: run {
                // Reached only when recoveryParam is null, because the let branch returns Unit,
                // not null; a recovery value is sent as the POST body to ad.catalogFrameUrl rather
                // than being opened as a URL.
                if (thankYouUrl != null) {
                    DraraTixLog.d("loading thank you url")
                    thankYouUrl?.let { webView.loadUrl(it) }
                } else {
                    // A completed payout with no thank-you URL has nothing to show, so it is
                    // logged as an internal error before the experience closes.
                    clientErrorController.logMessage(
                        HyprErrorType.HYPRErrorTypeSDKInternalError,
                        "thank you url cannot be null, when payout is complete.",
                        4
                    )
                    finishAdExperience()
                }
            }
        } else {
            // We are restoring an offer that is not complete, so we should exit this offer
            //
            finishAdExperience()
        }
    }

    override fun createRootLayout() {
        // Must run first, because the views below are added to rootLayout and use rootLayoutParams
        // from the base class.
        super.createRootLayout()

        // this layout wraps the webview and lets it resize if we display a video
        offerContainer = RelativeLayout(activity).apply {
            id = R.id.draratix_offer_container
            setBackgroundColor(Color.BLACK)
        }
        // Added before the video container; in a RelativeLayout, later children draw on top, so
        // the video container covers this one once it is visible.
        rootLayout.addView(offerContainer, rootLayoutParams)

        webView.apply {
            id = R.id.draratix_primary_web_view
            setBackgroundColor(Color.BLACK)
        }
        offerContainer.addView(webView, rootLayoutParams)

        fullScreenVideoContainer = RelativeLayout(activity).apply {
            id = R.id.draratix_full_screen_video_container
            // INVISIBLE, unlike GONE, keeps the container measured and laid out while it is
            // hidden.
            visibility = View.INVISIBLE
            setBackgroundColor(Color.BLACK)
        }

        rootLayout.addView(
            fullScreenVideoContainer,
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        )
    }

    override fun onCreated() {
        // Hide the close button.
        hideCloseButton()
        // If the webview has not been loaded yet, post the catalog frame url
        if (!webView.pageReady) {
            // If the web view already reports pageReady, no new post is made, so any page already
            // loaded is kept.
            loadUrl(null)
        }
    }

    override fun evaluateJavascript(script: String) {
        // The script runs by loading it as a javascript: URL, so "foo()" becomes
        // "javascript:foo()", and no result comes back.
        webView.loadUrl("javascript:$script", null)
    }

    /**
     * Always posts to ad.catalogFrameUrl. A non-null argument is sent as the body as is; null
     * falls back to catalogFrameParams converted by TextUtil.toPostData. toByteArray encodes as
     * UTF-8.
     */
    fun loadUrl(catalogFrameWithParams: String?) {
        webView.postUrl(
            ad.catalogFrameUrl,
            (catalogFrameWithParams ?: TextUtil.toPostData(catalogFrameParams)).toByteArray(),
            null
        )
    }
}

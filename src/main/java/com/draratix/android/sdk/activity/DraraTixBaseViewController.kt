package com.draratix.android.sdk.activity

import ad.model.Ad
import ad.model.ViewingConfig
import alertdialog.AdDialogPresenter
import alertdialog.AlertDialogPresenter
import alertdialog.AlertDialogView
import alertdialog.DialogPresenter
import alertdialog.WebViewPresenter
import android.app.AlertDialog
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import app.actions.OrientationLambda
import app.actions.PageReadyLambda
import app.actions.PayoutCompleteLambda
import app.actions.PresentDialogLambda
import app.actions.WindowOpenLambda
import app.actions.abortHandler
import app.actions.adCompletedHandler
import app.actions.closeAdHandler
import app.actions.jsEventHandler
import app.actions.omSessionEndHandler
import app.actions.savePhotoAction
import app.ads.core.ErrorDialog
import app.ads.core.toDp
import app.ads.core.toPx
import app.event.CloseEventType
import app.event.EventSink
import app.fullscreen.JsEvent
import app.js.JsEngine
import app.measurement.WebViewBridge
import app.powersave.AdLifecycleObserver
import app.presentation.AdController
import app.presentation.AdState
import app.presentation.PresentationStatusProvider
import app.presentation.PresenterActions
import app.presentation.createFullscreenBinding
import app.webview.NavigationWebViewClient
import app.webview.WebBridge
import app.webview.WebViewClientListener
import app.webview.WebViewContainer
import bridge.event.BrowserDelegate
import com.draratix.android.R
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.utility.DraraTixLog
import inappbrowser.ActivityBinder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import network.BooleanCallback
import network.ListenerRegistry

/**
 * What every controller of a full-screen ad shares, whatever the ad's format. It builds the root
 * layout of [DraraTixOfferViewerActivity], binds the ad's view model in the core JS, hears the
 * calls the ad page makes (as the core JS hands them back on [fullScreenFlow]) and carries them out,
 * keeps the state of the ad (payout, thank-you page, viewing id, close rules) across the activity's
 * lifecycle, and reports the ad's progress, close and dismissal.
 *
 * @param activity the offer viewer activity showing the ad
 * @param savedStateBundle the state the activity was recreated with, null on a fresh start
 * @param listener hears the screen orientation the ad asks for
 * @param activityResultListener tells the core JS that the ad rewarded and that it is dismissed
 * @param placementName the placement the ad is shown for
 * @param powerSaveMode tells the ad page about the device's power-save mode
 * @param adProgressTracking reports the ad's viewing id, completion and close
 * @param webView the web view of the ad page
 * @param openMeasurementController the open measurement of the ad page, if measurement runs
 * @param baseAd the ad shown
 * @param scope the scope the controller's coroutines run in
 * @param threadAssert checks the thread code runs on
 * @param networkConnectionMonitor tells the controller when the connection comes and goes
 * @param internetConnectionDialog the dialog shown when the connection is lost or the ad cannot be
 * displayed
 * @param adStateTracker keeps the presentation state that the core JS reads
 * @param jsEngine the JS engine of the core JS
 * @param fullScreenFlow the ad page's calls, as the core JS sends them back
 * @param catalogFrameParams the parameters posted to the catalog frame, a JSON object
 */
abstract class DraraTixBaseViewController(
    val activity: AppCompatActivity,
    savedStateBundle: Bundle?,
    val listener: ViewControllerListener,
    val activityResultListener: PresenterActions,
    val placementName: String,
    val powerSaveMode: AdLifecycleObserver,
    val adProgressTracking: EventSink,
    val webView: WebViewContainer,
    val openMeasurementController: WebViewBridge?,
    val baseAd: Ad,
    scope: CoroutineScope,
    val threadAssert: ThreadAssert,
    val networkConnectionMonitor: ListenerRegistry,
    val internetConnectionDialog: ErrorDialog,
    val adStateTracker: PresentationStatusProvider,
    jsEngine: JsEngine,
    fullScreenFlow: SharedFlow<JsEvent>,
    val catalogFrameParams: String
) : CoroutineScope, LifecycleObserver, ViewTreeObserver.OnGlobalLayoutListener, BooleanCallback,
    WebViewPresenter, AdDialogPresenter {

    /**
     * The activity showing the ad, as far as the ad's requests go.
     */
    interface ViewControllerListener {
        /**
         * Requests [orientation], one of the ActivityInfo.SCREEN_ORIENTATION_ values.
         */
        fun setOrientation(orientation: Int)
    }

    override val coroutineContext: CoroutineContext =
        scope.coroutineContext + CoroutineName("DraraTixBaseViewController")

    /**
     * The layout everything of the ad is shown in, the content of [activity]. Set by
     * [createRootLayout].
     */
    lateinit var rootLayout: RelativeLayout
        private set

    /**
     * New layout params that fill [rootLayout], for each view added to it.
     */
    val rootLayoutParams: RelativeLayout.LayoutParams
        get() = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

    /** Set once the ad paid out; saved with the activity's state. */
    var isPayoutComplete = false

    /** The page shown after the ad, if known; saved with the activity's state. */
    var thankYouUrl: String? = null

    /** What the page last asked to be posted again on recovery; saved with the activity's state. */
    var recoveryParam: String? = null

    /** The id of this viewing of the ad, if known; saved with the activity's state. */
    var viewingId: String? = null

    /** The trampoline of this viewing: its tokens, viewing id and pages. */
    var closeHandler: ViewingConfig? = null

    /**
     * Whether the user may close the ad. While it may, the native close button shows, unless the
     * ad draws its own.
     */
    var closable = false
        set(value) {
            field = value
            updateCloseButton()
        }

    /** Set when closing needs no confirmation: back then closes the ad at once. */
    var disableDialog = false

    /** Set once the ad's close has been reported. */
    var closed = false

    /** Set once the ad asked for its activity to finish. */
    var finishRequested = false
        private set

    /**
     * How long a fresh ad page has to call pageReady; 0 sets no limit.
     */
    var offerInitiationTimeoutMillis = 0L

    /** The dialog asking the user to confirm cancelling the ad, while it exists. */
    var offerCancelAlertDialog: Dialog? = null

    /**
     * The ad's view model in the core JS. Every event of the ad (lifecycle, size, visibility,
     * window opening) is published to it.
     */
    val fullScreenViewModel: AdController = createFullscreenBinding(jsEngine, placementName)

    /** Saves pictures and adds calendar events for the ad page, and opens its URLs. */
    val draraTixOverlay = BrowserDelegate(activity)

    /** Takes the results of activities started for the ad page. */
    val activityBinder = ActivityBinder()

    /** Presents the dialogs the ad page asks for; their buttons run scripts in the page. */
    val dialogPresenter: DialogPresenter = AlertDialogPresenter(AlertDialogView(), this, this)

    private val freshStart = savedStateBundle == null
    private var adCompleted = false
    private var customCloseEnabled = false
    private var closeButton: ImageButton? = null
    private var completionHandled = false
    private var offerInitiationJob: Job? = null
    private var containerWidth = -1f
    private var containerHeight = -1f

    /**
     * Started at construction, so no call of the page is missed; the flow does not replay.
     */
    private val jsEventCollection: Job = launch {
        fullScreenFlow.collect { event ->
            when (event) {
                is JsEvent.AppJsEvent -> jsEventHandler(event)
                is JsEvent.StorePictureEvent -> savePhotoAction(event)
                JsEvent.SDKReInitEvent -> reportAdClosedAction(CloseEventType.SDK_REINIT_WHILE_SHOWING)
            }
        }
    }

    init {
        // The page reaches the core JS through the web view's own view model, bound under this
        // ad's with the ad's user agent. A preloaded web view is bound already and only moves
        // under this ad.
        val baseAdIdentifier = fullScreenViewModel.adId.orEmpty()
        if (webView.presenter == null) {
            webView.bind(placementName, baseAdIdentifier, baseAd.userAgent)
        } else {
            webView.sendBaseAdIdentifier(baseAdIdentifier)
        }
        webView.containingActivity = activity
        // The page events still reach the web view's view model, and this controller hears them
        // too.
        webView.presenter?.let { webView.webView.webViewClient = NavigationWebViewClient(PageEventRelay(it)) }
    }

    /**
     * Builds [rootLayout], with the native close button, as the content of [activity].
     * Controllers add their views after calling this.
     */
    open fun createRootLayout() {
        rootLayout = RelativeLayout(activity).apply { setBackgroundColor(Color.BLACK) }
        activity.setContentView(rootLayout)
        closeButton = ImageButton(activity).apply {
            id = R.id.draratix_fullscreen_close_button
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundColor(Color.TRANSPARENT)
            // Raised, so it stays above the views the controllers add later.
            elevation = CLOSE_BUTTON_ELEVATION_DP.toPx(activity).toFloat()
            setOnClickListener { launch { reportAdClosedAction(CloseEventType.NATIVE_CLOSE_BUTTON) } }
        }
        rootLayout.addView(
            closeButton,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
        )
        updateCloseButton()
    }

    /**
     * Starts a fresh ad, once its layout exists.
     */
    abstract fun onCreated()

    /**
     * Takes back the state saved when the activity was destroyed; the activity calls this instead
     * of [onCreated] when it is recreated.
     */
    open fun restoreSavedState(savedInstanceState: Bundle) {
        isPayoutComplete = savedInstanceState.getBoolean("payout_complete")
        thankYouUrl = savedInstanceState.getString("thank_you_url")
        recoveryParam = savedInstanceState.getString("recovery_param")
        viewingId = savedInstanceState.getString("viewing_id")
    }

    /**
     * The activity is in the foreground. A fresh ad page gets [offerInitiationTimeoutMillis] from
     * the first resume to call pageReady; after that, the error dialog ends the ad.
     */
    open fun resumeAd() {
        logLifecycleEvent("onResume")
        if (freshStart && offerInitiationTimeoutMillis > 0 && offerInitiationJob == null && !webView.pageReady) {
            offerInitiationJob = launch {
                delay(offerInitiationTimeoutMillis)
                if (!webView.pageReady) {
                    DraraTixLog.e("The ad page did not start within $offerInitiationTimeoutMillis ms.")
                    presentErrorDialog()
                }
            }
        }
    }

    /** The activity left the foreground. */
    open fun pauseAd() {
        logLifecycleEvent("onPause")
    }

    /**
     * The activity is destroyed: the ad stops hearing its page, its dialogs close and its web view
     * and view model are destroyed.
     */
    open fun destroyAd() {
        logLifecycleEvent("onDestroy")
        jsEventCollection.cancel()
        offerInitiationJob?.cancel()
        dialogPresenter.dismiss()
        offerCancelAlertDialog?.dismiss()
        internetConnectionDialog.dismiss()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
        launch { fullScreenViewModel.refresh() }
    }

    /**
     * Tells the core JS, once, that the ad is over: a paid-out ad is rewarded first, and the
     * dismissal says whether the ad was completed.
     */
    fun handleAdCompletion() {
        if (completionHandled) return
        completionHandled = true
        launch {
            if (isPayoutComplete) {
                activityResultListener.onAdRewarded()
            }
            activityResultListener.onAdDismissed(isPayoutComplete || adCompleted)
        }
    }

    /** Ends the ad: its activity finishes. */
    open fun finishAdExperience() {
        finishRequested = true
        activity.finish()
    }

    /** Reports how the ad was closed, then ends it. */
    suspend fun reportAdClosedAction(closeAction: CloseEventType) {
        closed = true
        adProgressTracking.reportClose(closeAction)
        finishAdExperience()
    }

    /**
     * Back closes a closable ad: at once when no confirmation is needed, else after the ad's
     * cancellation dialog, if it has one.
     */
    open fun onBackPressed() {
        if (!closable) {
            DraraTixLog.d("This ad is non-closable.")
            return
        }
        val cancellationDialog = baseAd.cancellationDialog
        when {
            disableDialog -> launch { reportAdClosedAction(CloseEventType.BACK_PRESSED) }
            cancellationDialog == null -> launch { reportAdClosedAction(CloseEventType.CANCELLATION_NO_DIALOG) }
            else -> offerCancelAlertDialog = AlertDialog.Builder(activity)
                .setMessage(cancellationDialog.messageText)
                .setPositiveButton(cancellationDialog.exitText) { _, _ ->
                    launch { reportAdClosedAction(CloseEventType.CANCELLATION_DIALOG_OK) }
                }
                .setNegativeButton(cancellationDialog.continueText, null)
                .show()
        }
    }

    /** The user answered a permission request with request code [requestCode]. */
    fun onPermissionResult(granted: Boolean, requestCode: Int) {
        launch { publishEvent("permissionResult", mapOf("granted" to granted, "permissionId" to requestCode)) }
    }

    /** The activity's configuration changed; it is not recreated for it. */
    open fun onConfigChanged(newConfig: Configuration) {
        DraraTixLog.d("Configuration changed, orientation ${newConfig.orientation}")
    }

    /**
     * Tells the ad's view model the size of [rootLayout] in dp, each time it changes.
     */
    override fun onGlobalLayout() {
        val width = rootLayout.width.toDp(activity)
        val height = rootLayout.height.toDp(activity)
        if (width != containerWidth || height != containerHeight) {
            containerWidth = width
            containerHeight = height
            launch { publishEvent("containerSizeChange", mapOf("width" to width, "height" to height)) }
        }
    }

    /**
     * The connection changed; losing it shows the error dialog, whose OK ends the ad.
     */
    override fun onConnectivityChanged(result: Boolean) {
        if (!result) {
            // Connectivity is reported on a background thread.
            launch { presentErrorDialog() }
        }
    }

    /** Runs [script] in the ad page. */
    abstract fun evaluateJavascript(script: String)

    override fun onButtonValue(script: String) = evaluateJavascript(script)

    override fun onShown() {
        DraraTixLog.d("presentDialog shown")
    }

    override fun onDismissed() {
        DraraTixLog.d("presentDialog dismissed")
    }

    /** Publishes [eventName], with [data] if any, to the ad's view model. */
    suspend fun publishEvent(eventName: String, data: Map<String, Any?>? = null) {
        fullScreenViewModel.loadAd(eventName, data)
    }

    /** Logs a lifecycle [event] of the activity, such as onStart, and publishes it to the view model. */
    fun logLifecycleEvent(event: String) {
        DraraTixLog.d("$event for placement $placementName")
        launch { publishEvent(event) }
    }

    /** Reports [id] as the id of this viewing. */
    fun reportViewingId(id: String) {
        viewingId = id
        launch { adProgressTracking.reportMessage(id) }
    }

    /** Sets the presentation state the core JS reads. */
    fun updateAdState(adState: AdState) {
        adStateTracker.setAdState(adState)
    }

    /** Whether the page told that the ad is complete. */
    fun isAdCompleted() = adCompleted

    fun setAdCompleted(completed: Boolean) {
        adCompleted = completed
    }

    /**
     * Sets whether the user may close the ad, and whether closing then needs no confirmation.
     */
    open fun setClosableAndDisableDialog(closable: Boolean, disableDialog: Boolean) {
        this.closable = closable
        this.disableDialog = disableDialog
    }

    /** Hides the native close button until the ad's closability changes. */
    fun hideCloseButton() {
        closeButton?.visibility = View.GONE
    }

    /**
     * Whether the ad draws its own close control, so the native close button stays hidden.
     */
    fun setCustomCloseEnabled(enabled: Boolean) {
        customCloseEnabled = enabled
        updateCloseButton()
    }

    /** Opens [url] in the device's browser. */
    fun openUrl(url: String) {
        draraTixOverlay.showPlatformBrowser(url)
    }

    /** Tells the ad's view model that the page tried to open [url] in a new window. */
    fun sendWindowOpenAttempt(url: String) {
        launch { WindowOpenLambda(this@DraraTixBaseViewController, url)() }
    }

    /** Shows the dialog the page describes in [presentDialogJson]. */
    fun presentDialog(presentDialogJson: String) = PresentDialogLambda(presentDialogJson, this)()

    /** The page finished loading. */
    fun pageReady() = PageReadyLambda(this)()

    /** The ad paid out. */
    suspend fun payoutReceived() = PayoutCompleteLambda(this)()

    /** The ad is complete. */
    suspend fun completeAd() = adCompletedHandler()

    /** The page gave up for [reason]; the ad ends. */
    suspend fun abort(reason: String) = abortHandler(reason)

    /** The page closed the ad. */
    open fun closeAd() {
        launch { closeAdHandler() }
    }

    /**
     * Applies the page's orientation request: [orientation] to force, or the current one kept
     * unless [autoRotate].
     */
    fun setOrientation(orientation: String, autoRotate: Boolean) = OrientationLambda(orientation, this, autoRotate)()

    /** Starts the open measurement of the ad page with the page's [sessionData]. */
    open fun startOpenMeasurementSession(sessionData: String) {
        openMeasurementController?.bindWebView(sessionData, webView.webView)
    }

    /** Ends the open measurement of the ad page. */
    suspend fun endOpenMeasurementSession() = omSessionEndHandler()

    /** The page started a web traffic offer; only a web traffic ad can run it. */
    open fun onWebTrafficJson(webTrafficJsonString: String) {
        DraraTixLog.e("startWebtraffic is not supported by this ad.")
    }

    /** The web view started loading [url]. */
    open fun onPageStarted(url: String) {
        DraraTixLog.d("onPageStarted $url")
    }

    /** The web view finished loading [url]. */
    open fun onPageFinished(url: String) {
        DraraTixLog.d("onPageFinished $url")
    }

    /** The web view failed to load [url]. */
    open fun onWebError(message: String, errorCode: Int, url: String) {
        DraraTixLog.e("Error $errorCode loading $url: $message")
    }

    private fun presentErrorDialog() {
        if (!internetConnectionDialog.isShowing) {
            internetConnectionDialog.show(activity) {
                launch { reportAdClosedAction(CloseEventType.ERROR_DIALOG_OK) }
            }
        }
    }

    /**
     * Hands the web view's page events to [presenter], the web view's view model, as its own client
     * would, and to [onPageStarted], [onPageFinished] and [onWebError].
     */
    private inner class PageEventRelay(private val presenter: WebBridge) : WebViewClientListener by presenter {
        override fun onPageStarted(url: String) {
            presenter.onPageStarted(url)
            this@DraraTixBaseViewController.onPageStarted(url)
        }

        override fun onPageFinished(url: String) {
            presenter.onPageFinished(url)
            this@DraraTixBaseViewController.onPageFinished(url)
        }

        override fun onReceivedError(description: String, errorCode: String, url: String) {
            presenter.onReceivedError(description, errorCode, url)
            onWebError(description, errorCode.toInt(), url)
        }
    }

    private fun updateCloseButton() {
        closeButton?.visibility = if (closable && !customCloseEnabled) View.VISIBLE else View.GONE
    }

    private companion object {
        const val CLOSE_BUTTON_ELEVATION_DP = 8
    }
}

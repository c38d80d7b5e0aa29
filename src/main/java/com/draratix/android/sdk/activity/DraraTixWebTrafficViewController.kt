/*
 * Runs a web-traffic ad on top of the base view controller. It takes an offer JSON, parses it into
 * step pages that each have a minimum visit time and a maximum load wait, and walks the user
 * through those pages in one web view. Each step loads about:blank first and swaps in the real URL
 * when that blank page finishes. A load timeout and a one-second countdown coroutine decide when
 * the header shows Next or Finish. Completion either launches a handler coroutine or loads a
 * thank-you URL. Step index, remaining seconds, pause and history flags are shared mutable state,
 * guarded by main-thread assertions on most paths.
 */
package com.draratix.android.sdk.activity

import app.actions.ErrorDialogOkLauncher
import app.actions.ReportCoroutine
import app.actions.WebTrafficEventsCollector
import app.actions.WebTrafficTimeoutHandler
import android.annotation.TargetApi
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.footer.FooterContract
import com.draratix.android.sdk.footer.FooterFragment
import com.draratix.android.sdk.header.WebTrafficHeaderFragment
import com.draratix.android.sdk.utility.HyprErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import app.ads.core.ErrorDialog
import app.ads.core.ImageCacheManager
import app.ads.core.OperationResult
import app.ads.core.isValidUrl
import app.event.CloseEventType
import app.event.ErrorLogger
import app.event.EventRecorder
import app.event.EventSink
import app.footer.FooterPresenter
import app.fullscreen.JsEvent
import java.util.Locale
import app.js.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.measurement.WebViewBridge
import ad.model.DelegatingAd
import ad.model.PageUrl
import ad.model.ViewingCompletion
import network.ListenerRegistry
import org.json.JSONException
import org.json.JSONObject
import app.powersave.AdLifecycleObserver
import app.presentation.AdState
import app.presentation.PresentationStatusProvider
import app.presentation.PresenterActions
import app.text2.TextUtil
import app.timer.LoadStatusFactory
import app.timer.LoadStatusView
import app.flow.TrampolineEvent
import webtraffic.WebTrafficHeaderModel
import webtraffic.WebTrafficHeaderPresenter
import webtraffic.WebTrafficHeaderPresenterImpl
import webtraffic.WebTrafficStepListener
import app.webview.WebViewContainer

/**
 * Handles presenting the webtraffic offer, including parsing the webtraffic json,
 * and creating and presenting the view components and advancing the user through websites.
 *
 * @param activity The activity to attach the new viewcontroller.
 * @param savedInstanceState Previous saved instance state of the activity
 * @param distributorId The distributor id used to play the ad
 * @param userId The user id that is playing the ad
 * @param ad The ad to be played, shown, or used
 * @param viewControllerListener The view controller listener
 * @param eventController An eventController to track events related to this ad
 * @param imageCacheManager An ImageCacheController used to retrieve resources for UI
 * @param hyprWebView The web view container showing the offer
 * @param clientErrorController Errors thrown by the SDK will be forwarded to this ClientErrorController
 * @param activityResultListener The presenter listener
 * @param placementName Placement being played by the ad
 * @param catalogFrameParams Params posted to the catalog frame
 * @param openMeasurementController an openMeasurementController for open measurement events
 */
class DraraTixWebTrafficViewController(
    activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    distributorId: String,
    private val userId: String,
    private val ad: DelegatingAd,
    viewControllerListener: DraraTixBaseViewController.ViewControllerListener,
    internal val eventController: EventRecorder,
    private val imageCacheManager: ImageCacheManager,
    hyprWebView: WebViewContainer,
    internal val clientErrorController: ErrorLogger,
    activityResultListener: PresenterActions,
    placementName: String,
    catalogFrameParams: String,
    openMeasurementController: WebViewBridge?,
    internal val trampolineFlow: SharedFlow<TrampolineEvent>,
    private var loadStatusFactory: LoadStatusFactory,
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
    viewControllerListener,
    activityResultListener,
    placementName,
    powerSaveMode,
    adProgressTracking,
    hyprWebView,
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
), FooterContract.URLPresenter, FooterContract.NavigationPresenter, WebTrafficStepListener {

    // Set by startOpenMeasurementSession; when true, onWebTrafficJson waits one second before
    // starting the parse.
    private var sessionDataReceived = false
    // Assigned in createRootLayout, which must run before the parse starts, because the parse
    // calls setPageCount on the header presenter.
    private lateinit var footerFragment: FooterFragment
    lateinit var footerPresenter: FooterContract.Presenter
    private lateinit var webTrafficHeaderFragment: WebTrafficHeaderFragment
    lateinit var webTrafficHeaderPresenter: WebTrafficHeaderPresenter
    private lateinit var webTrafficContainer: RelativeLayout
    private lateinit var webTrafficLayout: RelativeLayout
    // Assigned only when the parse succeeds, so code reachable before that (executePageScripts)
    // checks isInitialized first.
    lateinit var webTrafficObject: ViewingCompletion

    // Fires after maxPageLoadWaitTime seconds unless onPageFinished for a non-blank page cancels
    // it first; the intermediate about:blank finish does not cancel it.
    private var pageLoadTimeoutJob: Job? = null
    // Only one countdown may exist at a time; startCountDownTimer declines while this job is not
    // completed.
    private var countDownJob: Job? = null

    // Index into webTrafficObject.urls of the step on screen; only onNextStep advances it.
    private var currentStepIndex: Int = 0
    // Set only on the thank-you path of processCompletion; once true, back press closes the ad
    // instead of navigating.
    private var stepFinished: Boolean = false
    // True from a successful parse until the thank-you path; gates the countdown in onPageFinished
    // and the scroll reset in onConfigChanged.
    private var webTrafficLoaded: Boolean = false
    // Armed before loading a step or the completion URL, and consumed by the next non-blank
    // onPageFinished, which wipes history; while armed, back press closes.
    private var clearHistoryOnLoad: Boolean = false
    // Step indices whose scripts already ran, so a step's scripts run once even if both the
    // timeout and onPageFinished reach executePageScripts.
    private var loadedSteps: MutableList<Int> = ArrayList()
    // Holds the step URL while about:blank loads; onPageFinished takes it, clears it and loads it.
    private var stepToLoadAfterBlank: String? = null
    // Seconds left on the current step, reset to visitLength for each step; onNextStep refuses to
    // advance while it is above zero.
    private var remainingSeconds: Int = 0
    // True while the countdown loop runs, or when a page finished during a pause; resumeAd
    // restarts the timer when it is set. pauseAd cancels the job without clearing it.
    private var countDownRunning: Boolean = false
    // Per-step view created for the step URL, told about load status and foreground state, and
    // closed when the step is left.
    private var loadStatusView: LoadStatusView? = null
    private var isPaused: Boolean = false

    private var completionJob: Job? = null
    private var trampolineWaitJob: Job? = null

    // Set when a step URL starts loading and cleared by the next onPageStarted; here it only
    // changes what is logged.
    private var webTrafficUrlLoading = false

    // Raw offer JSON, null until onWebTrafficJson stores it; both callers that start the parse set
    // or check it first.
    private var webTrafficJson: String? = null

    // Lazy, so it runs at most once, on the main dispatcher, when onWebTrafficJson or resumeAd
    // first finds it neither active nor completed.
    private val webTrafficDeferred = async(Dispatchers.Main, CoroutineStart.LAZY) {
        val tempWebTrafficJson = webTrafficJson ?: return@async
        when (val offerResult = parseViewingCompletion(tempWebTrafficJson)) {
            is OperationResult.Success -> {
                val tempWebTrafficObject = offerResult.value
                val viewingId = tempWebTrafficObject.viewingId
                adProgressTracking.reportMessage(viewingId)
                threadAssert.runningOnMainThread()
                // The thank-you branch of processCompletion adds these interfaces back before
                // loading the completion URL.
                webView.removeJavascriptInterfaces()
                webTrafficLoaded = true
                val adCloseToken = closeHandler
                // For ads that skip the proscenium and hold a close handler, the viewing id is
                // reported with the handler's token in a separate coroutine.
                if (ad.skipProScenium && adCloseToken != null) {
                    val token = adCloseToken.token
                    this@DraraTixWebTrafficViewController.launch {
                        ReportCoroutine(this@DraraTixWebTrafficViewController, token, viewingId)
                    }
                }
                // Must be assigned before openWebPage, which reads the URL list and wait times
                // from it.
                webTrafficObject = tempWebTrafficObject
                webTrafficHeaderPresenter.setPageCount(tempWebTrafficObject.urls.size)
                // currentStepIndex is still 0 here, so the first step opens; with zero parsed
                // pages openWebPage goes straight to completion.
                openWebPage(currentStepIndex)

                // setup the thank you url
                thankYouUrl = tempWebTrafficObject.completionUrl
            }

            is OperationResult.Failure -> {
                // Any parse failure ends in the network error dialog rather than a partial offer.
                DraraTixLog.e("Error with displaying webtraffic ad.")
                clientErrorController.logMessage(
                    HyprErrorType.HYPRErrorTypeSDKInternalError,
                    "Error with displaying ad because WebTrafficObject is null.",
                    3
                )
                showNetworkErrorDialog()
            }
        }
    }

    /**
     * Parse the webtraffic ad.
     */
    private fun parseViewingCompletion(webTrafficJson: String): OperationResult<ViewingCompletion> {
        // Required keys are read with getString, so a missing one throws and yields Failure code
        // 0; an empty string yields codes 1 or 2. The two wait times use optInt, so a missing key
        // reads as 0 and fails with code 5.
        return try {
            val totalOffer = JSONObject(webTrafficJson)

            val viewingId = totalOffer.getString("viewing_id")
            if (viewingId.isEmpty()) {
                return OperationResult.Failure("Webtraffic Viewing ID invalid", 1, null)
            }

            val completionUrl = totalOffer.getString("completion_url")
            if (completionUrl.isEmpty()) {
                return OperationResult.Failure("Webtraffic completion url is empty", 2, null)
            }

            // Example: "minimum_visit_time_in_seconds": 30 passes; an absent key gives 0 and
            // returns Failure.
            val minimumVisitTimeInSeconds = totalOffer.optInt("minimum_visit_time_in_seconds")
            if (minimumVisitTimeInSeconds <= 0) {
                return OperationResult.Failure("Webtraffic minimum visit wait time is invalid", 5, null)
            }

            val maxPageLoadTime = totalOffer.optInt("maximum_page_load_wait_time_in_seconds")
            if (maxPageLoadTime <= 0) {
                return OperationResult.Failure("Webtraffic maximum page load wait time is invalid", 5, null)
            }

            val pageUrls = ArrayList<PageUrl>()

            // The urls array is optional: absent or empty gives an empty page list and still
            // returns Success.
            val webtrafficUrls = totalOffer.optJSONArray("urls")

            if (webtrafficUrls != null && webtrafficUrls.length() > 0) {
                for (i in 0 until webtrafficUrls.length()) {
                    // pages that fail to parse are skipped
                    val pageUrlResult = parsePageUrl(webtrafficUrls.getString(i))
                    if (pageUrlResult is OperationResult.Success) {
                        pageUrls.add(pageUrlResult.value)
                    }
                }
            }

            OperationResult.Success(
                ViewingCompletion(
                    completionUrl,
                    viewingId,
                    minimumVisitTimeInSeconds,
                    maxPageLoadTime,
                    pageUrls
                )
            )
        } catch (e: JSONException) {
            OperationResult.Failure("JSON Exception parsing webtraffic offer", 0, e)
        }
    }

    // Needs a non-empty JSON text with a "url" key; "on_page_load_js" is optional and defaults to
    // no scripts. The URL itself is not validated here; openWebPage checks it.
    private fun parsePageUrl(urlJson: String?): OperationResult<PageUrl> {
        if (urlJson.isNullOrEmpty()) {
            return OperationResult.Failure("Webtraffic URL json is null or empty", 0, null)
        }
        return try {
            val webtrafficUrl = JSONObject(urlJson)

            val pageUrl = webtrafficUrl.getString("url")

            val scriptList = ArrayList<String>()

            val scripts = webtrafficUrl.optJSONArray("on_page_load_js")

            if (scripts != null && scripts.length() > 0) {
                for (j in 0 until scripts.length()) {
                    scriptList.add(scripts.getString(j))
                }
            }

            OperationResult.Success(PageUrl(pageUrl, scriptList))
        } catch (e: JSONException) {
            OperationResult.Failure("JSON Exception parsing Webtraffic URL.", 1, e)
        }
    }

    // After recreation, a completed ad reloads its last page by POST (recoveryParam), or else the
    // thank-you URL by GET; with neither it logs and closes. An ad that was not completed is
    // marked completed and closed rather than resumed.
    override fun restoreSavedState(savedInstanceState: Bundle) {
        super.restoreSavedState(savedInstanceState)
        if (isAdCompleted()) {
            val lastPage = recoveryParam
            val url: String? = thankYouUrl
            if (lastPage != null) {
                loadPage(lastPage)
            } else if (url != null) {
                DraraTixLog.d("loading thank you url")
                webView.loadUrl(url, null)
            } else {
                clientErrorController.logMessage(
                    HyprErrorType.HYPRErrorTypeSDKInternalError,
                    "thank you url cannot be null, when payout is complete.",
                    4
                )
                launch {
                    reportAdClosedAction(CloseEventType.UNKNOWN)
                }
            }
        } else {
            launch {
                setAdCompleted(true)
                reportAdClosedAction(CloseEventType.UNKNOWN)
            }
        }
    }

    // Cancelling the countdown leaves remainingSeconds and countDownRunning as they are, so
    // resumeAd can continue from the seconds left.
    override fun pauseAd() {
        logLifecycleEvent("onPause")
        isPaused = true
        threadAssert.runningOnMainThread()
        countDownJob?.cancel()
        loadStatusView?.setInForeground(false)
    }

    override fun resumeAd() {
        super.resumeAd()
        // Starts the parse if the JSON arrived while paused, since onWebTrafficJson skips the
        // start when isPaused is true.
        if (webTrafficJson != null && !webTrafficDeferred.isActive && !webTrafficDeferred.isCompleted) {
            webTrafficDeferred.start()
        }
        isPaused = false
        // Restarts a countdown that pauseAd interrupted, or one deferred by onPageFinished during
        // a pause.
        if (countDownRunning && !startCountDownTimer()) {
            DraraTixLog.v("Count down timer not started, a timer is already active")
        }
        loadStatusView?.setInForeground(true)
    }

    override fun onBackPressed() {
        // Back navigates inside the web view only while a step has real history and nothing is
        // finished; otherwise it closes when closable.
        if (clearHistoryOnLoad || !webView.webView.canGoBack() || stepFinished || isPayoutComplete) {
            if (closable) {
                launch { reportAdClosedAction(CloseEventType.BACK_PRESSED) }
            } else {
                DraraTixLog.d("This ad is non-closable.")
            }
        } else {
            webView.webView.goBack()
        }
    }

    // Both coroutines are cancelled, and the web view is detached from this layout if it still has
    // a parent, before base teardown.
    override fun destroyAd() {
        completionJob?.cancel()
        completionJob = null
        trampolineWaitJob?.cancel()
        trampolineWaitJob = null
        if (webView.parent != null) {
            webTrafficContainer.removeView(webView)
        }
        super.destroyAd()
    }

    /**
     * Process the webtraffic completion request.
     */
    fun processCompletion() {
        // With skipThankYou, a handler coroutine does the completion and repeat calls while it is
        // active only log; otherwise the completion URL is shown as a thank-you page.
        threadAssert.runningOnMainThread()
        if (ad.skipThankYou) {
            if (completionJob?.isActive == true) {
                DraraTixLog.d("Currently processing the completion request")
            } else {
                completionJob = launch {
                    WebTrafficTimeoutHandler(this@DraraTixWebTrafficViewController)
                }
            }
        } else {
            // Thank-you path: the completion URL is loaded directly. clearHistoryOnLoad makes
            // the next finished load wipe history, so back then closes instead of returning to a
            // step.
            webView.webView.stopLoading()
            webTrafficLoaded = false
            stepFinished = true
            clearHistoryOnLoad = true
            webTrafficHeaderPresenter.hideProgressSpinner()
            // The thank-you page makes the ad closable, and the spinner is hidden because no step
            // is loading.
            closable = true
            webView.addJavascriptInterfaces()
            webView.loadUrl(webTrafficObject.completionUrl)
        }
    }

    // Becoming closable also hides the header spinner, so it never spins next to an enabled close.
    override fun setClosableAndDisableDialog(closable: Boolean, disableDialog: Boolean) {
        super.setClosableAndDisableDialog(closable, disableDialog)
        if (closable) {
            webTrafficHeaderPresenter.hideProgressSpinner()
        }
    }

    // Inflates the web-traffic layout into rootLayout and puts the web view where the stub was,
    // reusing the stub's layout params. It looks up the footer and header fragments by id; the
    // casts throw if a fragment has another type. The value of closable at this moment goes to the
    // header presenter.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun createRootLayout() {
        super.createRootLayout()
        val webTrafficView = activity.layoutInflater.inflate(R.layout.draratix_web_traffic, rootLayout, true)
        webTrafficLayout = webTrafficView.findViewById(R.id.draratix_webtraffic)

        webTrafficContainer =
            webTrafficLayout.findViewById(R.id.webtraffic_container)

        val webViewStub = webTrafficContainer.findViewById<View>(R.id.webview_stub)
        val params = webViewStub.layoutParams
        webTrafficContainer.removeView(webViewStub)
        webTrafficContainer.addView(webView, params)

        val offerContainer: RelativeLayout = webTrafficLayout.findViewById(
            R.id.offer_container
        )
        val fullScreenVideoContainer: RelativeLayout = webTrafficLayout.findViewById(
            R.id.fullScreenVideoContainer
        )
        val footerFrag = activity.supportFragmentManager.findFragmentById(
            R.id.draratix_footer_fragment
        )
        footerFragment = footerFrag as FooterFragment
        val webHeaderFrag = activity.supportFragmentManager
            .findFragmentById(R.id.header_fragment) as WebTrafficHeaderFragment
        webTrafficHeaderFragment = webHeaderFrag
        val footer = ad.footerUiModel
        // This controller serves as both URL and navigation presenter for the footer.
        footerPresenter = FooterPresenter(
            this,
            this,
            footer,
            footerFragment,
            true,
            imageCacheManager
        )
        val webTrafficHeader: WebTrafficHeaderModel = ad.webTrafficHeader
        webTrafficHeaderPresenter =
            WebTrafficHeaderPresenterImpl(
                webTrafficHeader,
                webTrafficHeaderFragment,
                closable,
                this
            )
    }

    // Sets the starting ad state, then either waits for the trampoline or POSTs the catalog frame
    // with the default parameters.
    override fun onCreated() {
        setStartingAdState()
        // Ads skipping the proscenium wait for the trampoline before loading. Others post the catalog frame
        // at once.
        if (ad.skipProScenium) {
            threadAssert.runningOnMainThread()
            DraraTixLog.d("Wait for trampoline")
            trampolineWaitJob = launch {
                WebTrafficEventsCollector(this@DraraTixWebTrafficViewController)
            }
        } else {
            loadPage(null)
        }
    }

    /** Sets the state the ad starts in: started when it skips the proscenium, else proscenium. */
    private fun setStartingAdState() {
        if (ad.skipProScenium) {
            updateAdState(AdState.StartedState)
        } else {
            updateAdState(AdState.ProsceniumState)
        }
    }

    // Opens step index: validates its URL, resets history and load status, loads about:blank, and
    // sets the step URL to load after it. It also arms the load timeout and resets the visit time.
    // An index at or past the end goes to completion; for example index 3 with 3 pages.
    fun openWebPage(index: Int) {
        threadAssert.runningOnMainThread()
        DraraTixLog.d("Open Web Page: $index")
        if (index < webTrafficObject.urls.size) {
            val targetUrl = webTrafficObject.urls[index].url
            webTrafficUrlLoading = true
            if (isValidUrl(targetUrl)) {
                webTrafficHeaderPresenter.setCurrentPage(index)
                clearHistoryOnLoad = true
                webView.webView.stopLoading()
                loadStatusView = loadStatusFactory.createLoadStatusView(targetUrl)
                loadStatusView?.setLoading(!isPaused)
                // The blank page's finish takes the first branch of onPageFinished, which then
                // loads stepToLoadAfterBlank.
                webView.loadUrl("about:blank", null)
                stepToLoadAfterBlank = targetUrl
                webView.requestFocus()
                webTrafficHeaderPresenter.showProgressSpinner()

                // An empty footer model hides the footer on every step.
                if (ad.footerUiModel.empty) {
                    footerPresenter.setVisible(false)
                }

                // Example: maxPageLoadWaitTime 10 gives a 10000 ms delay. If the page has not
                // finished by then, the scripts run, the status becomes TIMED_OUT and the
                // countdown starts anyway.
                pageLoadTimeoutJob = launch {
                    delay(webTrafficObject.maxPageLoadWaitTime * 1000L)
                    if (isActive) {
                        DraraTixLog.d("webview maximum page load wait time hit")
                        executePageScripts()
                        pageLoadTimeoutJob = null
                        loadStatusView?.setStatus(LoadStatusView.LoadStatus.TIMED_OUT)
                        loadStatusView?.setShown(!isPaused)
                        if (!startCountDownTimer()) {
                            DraraTixLog.v("Count down timer not started, a timer is already active")
                        }
                    }
                }

                // Set after the timeout is armed; counting begins only on page finish or timeout.
                remainingSeconds = webTrafficObject.visitLength

                launch {
                    eventController.recordPair(targetUrl, webTrafficObject.viewingId)
                }
            } else {
                // An invalid step URL makes the ad closable with the dialog disabled, and no
                // further step is opened.
                super.setClosableAndDisableDialog(true, true)
                webTrafficHeaderPresenter.hideProgressSpinner()
                clientErrorController.logMessage(
                    HyprErrorType.HYPRErrorInvalidURL,
                    "The webtraffic url $targetUrl is invalid",
                    3
                )
            }
        } else {
            // Flagged as unexpected, then treated as the end of the offer.
            threadAssert.shouldNeverBeCalled("Webtraffic url index exceeded.")
            processCompletion()
        }
    }

    // Returns false without change while a previous countdown job is not completed. Otherwise it
    // launches a loop that ticks once per second, updates the header text and reveals Next or
    // Finish at zero. If remainingSeconds is already 0, the loop body never runs and no button is
    // shown.
    fun startCountDownTimer(): Boolean {
        threadAssert.runningOnMainThread()
        val timerJob = countDownJob
        // if there is a timer job active then return.
        if (timerJob != null && !timerJob.isCompleted) {
            return false
        }
        DraraTixLog.d("Starting count down timer")
        countDownJob = launch {
            while (remainingSeconds > 0) {
                countDownRunning = true
                delay(1000L)
                if (!isActive) {
                    return@launch
                }

                // The tick is applied only after a full second, so a cancel during the delay keeps
                // the seconds left.
                remainingSeconds--

                if (remainingSeconds <= 0) {
                    DraraTixLog.d("CountDownTimer fired!")

                    // Finished state
                    threadAssert.runningOnMainThread()

                    // The last step reveals Finish, and any earlier step reveals Next.
                    if (currentStepIndex == webTrafficObject.urls.size - 1) {
                        webTrafficHeaderPresenter.showFinishButton()
                    } else {
                        webTrafficHeaderPresenter.showNextButton()
                    }

                    countDownRunning = false
                    return@launch
                } else {
                    threadAssert.runningOnMainThread()
                    // Example: 3725 seconds gives numSeconds 5, numMinutes 62 % 60 = 2 and
                    // numHours (62 - 2) / 60 = 1, shown as "1:02:05"; 125 shows "2:05" and 45
                    // shows ":45".
                    val numSeconds = remainingSeconds % 60
                    val numMinutes = (remainingSeconds - numSeconds) / 60 % 60
                    val numHours = ((remainingSeconds - numSeconds) / 60 - numMinutes) / 60

                    when {
                        numHours > 0 -> {
                            val finalText = String.format(
                                Locale.US,
                                "%d:%02d:%02d",
                                numHours,
                                numMinutes,
                                numSeconds
                            )
                            webTrafficHeaderPresenter.setTimerText(finalText)
                        }

                        numMinutes > 0 -> {
                            val finalText = String.format(
                                Locale.US,
                                "%d:%02d",
                                numMinutes,
                                numSeconds
                            )
                            webTrafficHeaderPresenter.setTimerText(finalText)
                        }

                        else -> {
                            val finalText = String.format(Locale.US, ":%02d", numSeconds)
                            webTrafficHeaderPresenter.setTimerText(finalText)
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Executes the on-page-load scripts of the current step, once per step.
     */
    fun executePageScripts() {
        threadAssert.runningOnMainThread()
        // A page restored before the web traffic JSON is parsed has no step scripts to run.
        if (!::webTrafficObject.isInitialized) return
        // Each script runs as a javascript: URL in the web view, in list order.
        if (!loadedSteps.contains(currentStepIndex)) {
            loadedSteps.add(currentStepIndex)
            for (script in webTrafficObject.urls[currentStepIndex].onPageLoadJs) {
                DraraTixLog.d("Executing JavaScript: $script")
                webView.loadUrl("javascript:$script")
            }
        }
    }

    override fun didTapForward() {
        webView.webView.goForward()
    }

    override fun didTapBack() {
        webView.webView.goBack()
    }

    override fun didTapURL(url: String) {
        DraraTixLog.d("did tap url $url")
        // A tapped footer URL goes to sendWindowOpenAttempt.
        sendWindowOpenAttempt(url)
    }

    override fun onNextStep() {
        // Don't skip the user to the next step unless they've been on the webpage for the required time yet.
        if (remainingSeconds > 0) {
            threadAssert.shouldNeverBeCalled("There is still $remainingSeconds in the webtraffic step.")
        } else {
            // The countdown flag is reset so a stale value cannot restart the timer for the new
            // step before its page loads.
            currentStepIndex++
            countDownRunning = false

            // The current step's page is left, its load status closed and dropped before the next
            // step creates its own.
            loadStatusView?.leavePage()
            loadStatusView?.close()
            loadStatusView = null
            openWebPage(currentStepIndex)
        }
    }

    override fun onCloseTapped() {
        launch {
            DraraTixLog.d("didTapClose")
            reportAdClosedAction(CloseEventType.NATIVE_CLOSE_BUTTON)
        }
    }

    // Leaves and closes the last step's load status the same way onNextStep does, then runs
    // completion.
    override fun onFinishTapped() {
        webTrafficHeaderPresenter.hideFinishButton()
        loadStatusView?.leavePage()
        loadStatusView?.close()
        loadStatusView = null
        processCompletion()
    }

    // POSTs to the ad's catalog frame URL. The body is lastPage when it is given (restore), or
    // else post data built from catalogFrameParams (first creation).
    fun loadPage(lastPage: String?) {
        val url = ad.catalogFrameUrl
        // Use provided url if present, else use default
        val resumeUrl = lastPage ?: TextUtil.toPostData(catalogFrameParams)
        webView.postUrl(url, resumeUrl.toByteArray())
    }

    /**
     * Shows a network error dialog
     */
    fun showNetworkErrorDialog() {
        DraraTixLog.d("Show network error dialog.")
        // The blank page replaces the current content; its finish then returns early in
        // onPageFinished while the dialog shows.
        webView.loadUrl("about:blank", null)
        internetConnectionDialog.show(activity, ErrorDialogOkLauncher(this))
    }

    // Two phases: a blank page's finish with a pending step only loads that step. Any other finish
    // cancels the timeout, marks the step loaded and clears history if armed. It refreshes footer
    // navigation and then starts the countdown and scripts.
    override fun onPageFinished(url: String) {
        threadAssert.runningOnMainThread()
        DraraTixLog.d("setupWebView - onPageFinished for url - $url")

        if (stepToLoadAfterBlank != null) {
            DraraTixLog.d("stepToLoadAfterBlank = $stepToLoadAfterBlank")
            val stepUrl = stepToLoadAfterBlank ?: return
            stepToLoadAfterBlank = null
            webView.loadUrl(stepUrl)
        } else {
            pageLoadTimeoutJob?.cancel()

            // if an error dialog has been shown, don't continue to do anything else
            if (internetConnectionDialog.isShowing) {
                // Nothing else runs, so the timer and scripts stay idle while the dialog is up.
                return
            }
            loadStatusView?.setStatus(LoadStatusView.LoadStatus.LOADED)
            loadStatusView?.setShown(!isPaused)
            if (clearHistoryOnLoad) {
                DraraTixLog.d("Clearing history for page loaded with url $url")
                webView.webView.clearHistory()
                clearHistoryOnLoad = false
            }

            footerPresenter.enableBackwardNavigation(webView.webView.canGoBack())
            footerPresenter.enableForwardNavigation(webView.webView.canGoForward())

            // resume the countdown timer
            if (url != "about:blank" && (webTrafficLoaded || ad.skipProScenium)) {
                if (!isPaused) {
                    // start timer
                    if (!startCountDownTimer()) {
                        DraraTixLog.v("Count down timer not started, a timer is already active ")
                    }

                    executePageScripts()
                } else {
                    // While paused only the flag is set, so resumeAd starts the timer; scripts are
                    // not run in this branch.
                    countDownRunning = true
                }
            }
        }
    }

    override fun onWebError(message: String, errorCode: Int, url: String) {
        DraraTixLog.e("onReceivedError called with description - $message for url - $url")
        // Any web error makes the ad closable.
        closable = true
    }

    override fun onPageStarted(url: String) {
        DraraTixLog.d("onPageStarted for url: $url")
        if (webTrafficUrlLoading) {
            DraraTixLog.d("onPageStarted called for web traffic url. startNewActivityIfApplicable() will not be called.")
        }
        webTrafficUrlLoading = false
    }

    override fun evaluateJavascript(script: String) {
        // Scripts run by loading them as javascript: URLs.
        webView.loadUrl("javascript:$script", null)
    }

    override fun startOpenMeasurementSession(sessionData: String) {
        super.startOpenMeasurementSession(sessionData)
        sessionDataReceived = true
    }

    // Scroll resets to the top on a configuration change only before step pages are shown.
    override fun onConfigChanged(newConfig: Configuration) {
        if (!webTrafficLoaded) {
            webView.webView.scrollTo(0, 0)
        }
    }

    // Stores the JSON, waits one second if open-measurement session data has arrived, and then
    // starts the parse unless finish was requested, the ad is paused or the parse already started.
    // A paused start is picked up by resumeAd.
    override fun onWebTrafficJson(webTrafficJsonString: String) {
        launch {
            DraraTixLog.d("startWebtraffic")
            webTrafficJson = webTrafficJsonString
            if (sessionDataReceived) {
                DraraTixLog.d("Delaying WT by 1s for OM to finish processing ")
                delay(1000L)
            }
            if (!finishRequested && !isPaused && !webTrafficDeferred.isActive && !webTrafficDeferred.isCompleted) {
                adStateTracker.setAdState(AdState.StartedState)
                webTrafficDeferred.start()
            }
        }
    }

    companion object {
        @JvmField
        var instanceCount = 0
    }
}

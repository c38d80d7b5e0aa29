/*
 * Plays a cached VAST video ad full screen inside a host activity and drives its controls,
 * tracking and closing. The cached entry supplies the VastAd at construction. Without it,
 * onCreated closes the ad at once; with it, onCreated sets up audio and listens for catalog frame
 * events. The first resumeVideo builds the VideoView through prepareVideo, and onPrepared then
 * starts measurement, impression tracking and playback. Pause, resume, skip, completion and errors
 * share the closeRequested and seekPosition state. After payout, a restored instance shows the web
 * view instead of the video.
 */
package com.draratix.android.sdk.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Surface
import android.view.View
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import ad.cache.AssetManager
import ad.model.Ad
import app.actions.countdownLoop
import app.actions.onVideoFinished
import app.actions.playbackProgressLoop
import app.ads.core.ErrorDialog
import app.ads.core.toPx
import app.powersave.AdLifecycleObserver
import app.event.CloseEventType
import app.event.ErrorLogger
import app.event.EventRecorder
import app.event.EventSink
import app.flow.CatalogFrameEvent
import app.flow.TrampolineEvent
import app.flow.VastLoadEvent
import app.fullscreen.JsEvent
import app.js.JsEngine
import app.measurement.WebViewBridge
import app.overlay.CountdownViews
import app.overlay.LearnMoreButton
import app.overlay.OverlayView
import app.presentation.AdState
import app.presentation.PresentationStatusProvider
import app.presentation.PresenterActions
import app.text2.TextUtil
import app.timer.VideoEventDispatcher
import app.vast.VastAd
import app.vast.VastVerification
import app.webview.WebViewContainer
import network.ListenerRegistry
import network.RequestService
import omsdk.AdView
import com.draratix.android.R
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.utility.HyprErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Passes most dependencies on to DraraTixBaseViewController and keeps the ad, recorders, cache and
 * network services it uses itself for playback and VAST tracking.
 */
class DraraTixVastViewController(
    activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    private val ad: Ad,
    private val eventController: EventRecorder,
    private val cacheController: AssetManager,
    draraTixBaseViewControllerListener: DraraTixBaseViewController.ViewControllerListener,
    internal val clientErrorController: ErrorLogger,
    activityResultListener: PresenterActions,
    placementName: String,
    internal val trackingDelegate: VideoEventDispatcher,
    openMeasurementController: WebViewBridge?,
    private val omCustomData: String,
    private val trampolineFlow: SharedFlow<TrampolineEvent>,
    adProgressTracking: EventSink,
    private val networkController: RequestService,
    powerSaveMode: AdLifecycleObserver,
    scope: CoroutineScope,
    assert: ThreadAssert,
    internetConnectionDialog: ErrorDialog,
    networkConnectionMonitor: ListenerRegistry,
    webView: WebViewContainer,
    adStateTracker: PresentationStatusProvider,
    jsEngine: JsEngine,
    fullScreenFlow: SharedFlow<JsEvent>,
    catalogFrameParams: String
) : DraraTixBaseViewController(
    activity = activity,
    savedStateBundle = savedInstanceState,
    listener = draraTixBaseViewControllerListener,
    activityResultListener = activityResultListener,
    placementName = placementName,
    powerSaveMode = powerSaveMode,
    adProgressTracking = adProgressTracking,
    webView = webView,
    openMeasurementController = openMeasurementController,
    baseAd = ad,
    scope = scope,
    threadAssert = assert,
    networkConnectionMonitor = networkConnectionMonitor,
    internetConnectionDialog = internetConnectionDialog,
    adStateTracker = adStateTracker,
    jsEngine = jsEngine,
    fullScreenFlow = fullScreenFlow,
    catalogFrameParams = catalogFrameParams
) {

    // Created in prepareVideo on the first resumeVideo, so methods that can run earlier check
    // videoViewInitialized before touching it.
    internal lateinit var videoView: VideoView

    // Views
    internal var overlayView: OverlayView? = null
    // Stays null when the VAST ad has no click-through URL; like overlayView, which is built only
    // for a skippable ad, every use of it is a null-checked call.
    internal var learnMoreButton: LearnMoreButton? = null

    /**
     * Holds the video controls, including the close button.
     */
    internal lateinit var videoController: CountdownViews

    /**
     * Audio manager is used to abandon/request audio focus.
     */
    private lateinit var audioManager: AudioManager

    /**
     * Used to listen for changes to audio focus.
     */
    private lateinit var audioFocusListener: AudioManager.OnAudioFocusChangeListener

    // Path resolved from the cache in prepareVideo and handed to the VideoView.
    private var videoPath: String? = null
    // Playback position in milliseconds saved by pauseVideo; a non-zero value makes the next
    // resume seek there once the player is prepared, and makes setupControls report a resume.
    private var seekPosition = 0
    // Set by completion or skip; once true, pause, resume, taps, layout updates and the learn more
    // button do nothing, so the ad cannot restart while it is finishing.
    private var closeRequested = false
    // Coroutines started by resumeVideoOrCancel and cancelled together in cancelJobs on pause and
    // on error.
    private var trackingJob: Job? = null
    private var progressJob: Job? = null
    // Cancelled in destroyAd as part of teardown.
    internal var scopeJob: Job? = null
    // Guards finishAdExperience so its teardown runs only once.
    private var destroyed = false

    /**
     * Set once the video has been prepared; layout updates are only applied after that.
     */
    private var videoPrepared = false

    // Vast data
    private var verifications: List<VastVerification> = mutableListOf()

    // Runs first: it checks for the main thread, passes the ad id to reportViewingId (a catalog
    // frame later reports its own viewing id) and copies the ad's close button setting.
    init {
        assert.runningOnMainThread()
        reportViewingId(ad.id)
        // The close button of the video controls shows when the ad allows closing.
        closable = ad.showCloseButton
    }

    private val adId: String = ad.id
    // Cache entry for the ad; it supplies the VAST data here and the media URL used for playback
    // and for removal after errors.
    private var assetCacheEntity = cacheController.getEntry(ad.id)
    // Left uninitialized when the cache entry holds no VAST ad; onCreated and resumeAd test
    // isInitialized before using it.
    private lateinit var vastAd: VastAd
    private var clickThroughUrl: String? = null

    // Kotlin runs initializers in source order, so this block sees assetCacheEntity declared above
    // it. With cached VAST data it registers a VastLoadEvent listener and takes the click-through
    // URL and verifications from that data.
    init {
        val cachedVastAd = assetCacheEntity.getVastAd()
        if (cachedVastAd != null) {
            vastAd = cachedVastAd
            launch { trackingDelegate.addListener(VastLoadEvent(vastAd, networkController)) }
            clickThroughUrl = vastAd.clickThroughUrl
            verifications = vastAd.verifications
        }
    }

    override fun onCreated() {
        updateAdState(AdState.StartedState)

        // Without VAST data there is nothing to play, so the error is logged and the ad closes
        // with UNKNOWN; audio setup below is skipped, which setAudioFocusMonitoring checks for.
        if (!::vastAd.isInitialized) {
            val errorString = "Ad state is not valid. The operation could not be completed."
            DraraTixLog.e(errorString)
            clientErrorController.logMessage(
                HyprErrorType.HYPRErrorTypeVastPlayerError,
                errorString,
                4
            )

            launch {
                closed = true
                reportAdClosedAction(CloseEventType.UNKNOWN)
            }
            return
        }

        // The audio manager and focus listener are created only here, after the VAST check has
        // passed.
        audioManager = activity.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        createAudioFocusListener()

        // Catalog frame events are collected only when no thank-you URL is known yet;
        // handleCatalogFrameState fills in closeHandler, thankYouUrl and viewingId from them.
        if (thankYouUrl == null) {
            launch { trampolineFlow.collect { handleCatalogFrameState(it) } }
        }
    }

    // On restore the video is not resumed. After payout the web view shows the catalog frame
    // posted with catalogFrameParams, or else the thank-you URL; before payout, or with neither
    // available, the ad closes.
    override fun restoreSavedState(savedInstanceState: Bundle) {
        super.restoreSavedState(savedInstanceState)
        if (isPayoutComplete) {
            webView.visibility = View.VISIBLE
            val params = catalogFrameParams
            if (params != null) {
                // The params are encoded with TextUtil.toPostData and posted as bytes to the ad's
                // catalog frame URL.
                webView.postUrl(ad.catalogFrameUrl, TextUtil.toPostData(params).toByteArray())
            } else {
                val url = thankYouUrl
                if (url != null) {
                    webView.loadUrl(url, null)
                } else {
                    clientErrorController.logMessage(
                        HyprErrorType.HYPRErrorTypeSDKInternalError,
                        "thank_you_url cannot be null, when payout is complete.",
                        4
                    )
                    launch {
                        closed = true
                        reportAdClosedAction(CloseEventType.COMPLETE_NO_THANK_YOU)
                    }
                }
            }
        } else {
            // An ad restored before payout is not resumed; it closes with UNKNOWN.
            launch {
                closed = true
                reportAdClosedAction(CloseEventType.UNKNOWN)
            }
        }
    }

    // Pauses the video before logging onPause, which saves the position for the next resume.
    override fun pauseAd() {
        pauseVideo()
        logLifecycleEvent("onPause")
    }

    override fun resumeAd() {
        super.resumeAd()
        // Without VAST data the ad is closing (see onCreated) and has no video to play.
        if (!::vastAd.isInitialized) return
        resumeVideo()
    }

    // Drops audio focus, stops playback and detaches the listeners set on the VideoView so its
    // callbacks stop reaching this controller, then cancels scopeJob before the base teardown.
    override fun destroyAd() {
        setAudioFocusMonitoring(false)
        if (videoViewInitialized()) {
            videoView.stopPlayback()
            videoView.setOnClickListener(null)
            videoView.setOnErrorListener(null)
            videoView.setOnCompletionListener(null)
            videoView.setOnPreparedListener(null)
        }
        scopeJob?.cancel()
        super.destroyAd()
    }

    private fun videoViewInitialized(): Boolean {
        return ::videoView.isInitialized
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // Reapplies the control layout params on each layout pass, for example after a rotation,
        // but only once the video is prepared and while no close is requested, since
        // videoController only exists after prepareVideo.
        if (!closeRequested && videoPrepared) {
            learnMoreButton?.layoutParams = createLearnMoreParams()
            overlayView?.layoutParams = createSkipControlParams()
            videoController.layoutParams = CountdownViews.defaultLayoutParams(activity)
        }
    }

    // Resolves the cached media file; the media asset URL must be non-null here. On success it
    // builds the VideoView and overlay views and sets the path, which starts preparation and leads
    // to onPrepared. If the file is missing, the asset is dropped from the cache, the error is
    // tracked and the ad closes with VAST_VIDEO_DOES_NOT_EXIST.
    suspend fun prepareVideo() {
        val rawFilePath = cacheController.resolvePath(assetCacheEntity.mediaAssetUrl!!, activity)
        if (rawFilePath != null) {
            videoView = createVideoView()
            videoView.requestFocus()
            // On Android O and later the VideoView is told not to request audio focus itself,
            // which leaves focus handling to setAudioFocusMonitoring.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
            }

            createViews()
            videoView.visibility = View.VISIBLE
            videoView.bringToFront()
            videoController.bringToFront()
            overlayView?.bringToFront()
            learnMoreButton?.bringToFront()

            // Index 0 places the video behind the controls that createViews has already added.
            rootLayout.addView(videoView, 0, rootLayoutParams)

            videoPath = rawFilePath
            videoView.setVideoPath(videoPath)
        } else {
            val message = "Video does not exist, even though assetCacheEntity is stating it is completed."
            DraraTixLog.e(message)
            cacheController.removeAsset(assetCacheEntity.mediaAssetUrl!!)
            cacheController.clearAsset(assetCacheEntity.mediaAssetUrl!!)
            clientErrorController.logMessage(
                HyprErrorType.HYPRErrorTypeVastPlayerError,
                message,
                4
            )
            closed = true
            trackingDelegate.onError()
            reportAdClosedAction(CloseEventType.VAST_VIDEO_DOES_NOT_EXIST)
        }
    }

    /**
     * Pauses the video and cancels any current jobs.
     */
    fun pauseVideo() {
        threadAssert.runningOnMainThread()
        // The progress and countdown loops stop even if the VideoView was never created.
        cancelJobs()
        if (!videoViewInitialized()) {
            val message = "VideoView has not been initialized when moving to the onPause state."
            DraraTixLog.e(message)
            return
        }
        // While closing, the video is left as it is. Otherwise focus monitoring stops and only a
        // positive position is saved, so a pause before playback starts keeps the earlier
        // seekPosition.
        if (!closeRequested) {
            setAudioFocusMonitoring(false)
            if (videoView.currentPosition > 0) {
                DraraTixLog.d("Pausing video at position ${videoView.currentPosition}")
                seekPosition = videoView.currentPosition
            }
            videoView.pause()
            launch { trackingDelegate.pause() }
        }
    }

    // The first call creates the VideoView through prepareVideo, whose preparation ends with
    // onPrepared calling this again. Later calls do nothing while the connection dialog shows,
    // while closing or while already playing; otherwise they restart the loops and playback, hide
    // the controls and request audio focus.
    fun resumeVideo() {
        DraraTixLog.d("resumeVideo")
        threadAssert.runningOnMainThread()
        if (!videoViewInitialized()) {
            launch { prepareVideo() }
            return
        }
        if (internetConnectionDialog.isShowing) return
        if (!closeRequested && !videoView.isPlaying) {
            videoView.visibility = View.VISIBLE
            resumeVideoOrCancel()
            setupControls()
            setAudioFocusMonitoring(true)
        }
    }

    // Starts the progress and countdown loops, then either starts playback now or, when a position
    // was saved but the player reports none, waits for preparation so onVideoPrepared can seek
    // first. Example: paused at 12000 ms and the player reporting 0 means playback starts in
    // onSeekComplete after seeking to 12000.
    private fun resumeVideoOrCancel() {
        threadAssert.runningOnMainThread()
        progressJob = launch { playbackProgressLoop() }
        trackingJob = launch { countdownLoop() }
        if (seekPosition != 0 && videoView.currentPosition <= 0) {
            videoView.setOnPreparedListener {
                onVideoPrepared(mediaPlayer = it)
            }
        } else {
            DraraTixLog.d("Resuming video at position ${videoView.currentPosition}.")
            videoView.start()
        }
    }

    // Controls start hidden on each resume until the viewer taps. A resume is tracked only when a
    // position was saved, so the first start is not reported as a resume.
    private fun setupControls() {
        videoController.visibility = View.INVISIBLE
        overlayView?.visibility = View.INVISIBLE
        if (seekPosition > 0) launch { trackingDelegate.resume() }
    }

    // On Android O and later the MediaPlayer seeks with SEEK_CLOSEST to the frame nearest the
    // saved position; older versions use VideoView.seekTo. Playback starts only when the seek
    // completes, in onSeekComplete.
    private fun onVideoPrepared(mediaPlayer: MediaPlayer) {
        DraraTixLog.d("Video prepared.  Setting seek location to $seekPosition")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(seekPosition.toLong(), MediaPlayer.SEEK_CLOSEST)
        } else {
            videoView.seekTo(seekPosition)
        }
        mediaPlayer.setOnSeekCompleteListener(::onSeekComplete)
    }

    private fun onSeekComplete(mediaPlayer: MediaPlayer) {
        DraraTixLog.d("Seek completed.  Resuming video to position ${videoView.currentPosition}.")
        mediaPlayer.start()
    }

    internal fun cancelJobs() {
        threadAssert.runningOnMainThread()
        progressJob?.cancel()
        trackingJob?.cancel()
    }

    // Builds the countdown controls holding the close button, the optional skip control and the
    // optional learn more button, each added to rootLayout. The skip and learn more params
    // position against videoController's id, so it is created first.
    private fun createViews() {
        threadAssert.runningOnMainThread()
        val applicationContext = activity.applicationContext

        videoController = CountdownViews(applicationContext, closable)
        videoController.setCloseButtonOnClickListener { launch { onCloseButtonClicked() } }
        videoController.visibility = View.INVISIBLE
        rootLayout.addView(videoController, CountdownViews.defaultLayoutParams(activity))

        // Don't make a skip button if we can't skip
        if (vastAd.isSkippable) {
            overlayView = OverlayView(
                activity,
                vastAd.creative.skipOffset.toInt(),
                threadAssert
            ).apply {
                // When the skip countdown starts, the close button in the video controls is
                // hidden.
                setSkipControllerListener(object : OverlayView.SkipListener {
                    override fun onCountdownStarted() {
                        videoController.showCloseButton(false)
                    }
                })
                setOnClickListener(::onSkipClick)
                rootLayout.addView(this, createSkipControlParams())
            }
        }
        clickThroughUrl?.let { url ->
            learnMoreButton = LearnMoreButton(activity, threadAssert).apply {
                setOnClickListener { v: View? -> learnMoreClick(url, v) }
                rootLayout.addView(this, createLearnMoreParams())
                // The button appears only once a catalog frame has set closeHandler; otherwise
                // handleCatalogFrameState makes it visible later.
                visibility = if (closeHandler == null) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    // Places the skip control above the video controls at the right edge. A display is natural
    // portrait when height exceeds width at rotation 0 or 180, or width exceeds height at 90 or
    // 270. Example: a 1080x1920 display at ROTATION_90 reports width 1920 and height 1080, so it
    // is natural portrait, maps to landscape and gets side margin 20 instead of 7 before toPx.
    private fun createSkipControlParams(): RelativeLayout.LayoutParams {
        // Maps the display rotation to a screen orientation
        val rotation = activity.windowManager.defaultDisplay.rotation
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val naturalPortrait =
            ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)
        val orientation = if (naturalPortrait) {
            when (rotation) {
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                else -> {
                    DraraTixLog.e("Unknown screen orientation. Defaulting to portrait.")
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        } else {
            when (rotation) {
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                else -> {
                    DraraTixLog.e("Unknown screen orientation. Defaulting to landscape.")
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }
        // Landscape orientations in either direction get 20, portrait ones get 7.
        val sideMargin = if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
            orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        ) 20 else 7
        val bottomMargin = 25
        return RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ABOVE, videoController.id)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(0, 0, sideMargin.toPx(activity), bottomMargin.toPx(activity))
        }
    }

    // Same orientation rule and margins as createSkipControlParams, but aligned to the left edge.
    // Example: a 1920x1200 display at ROTATION_0 is not natural portrait, so it maps to landscape
    // and gets side margin 20.
    private fun createLearnMoreParams(): RelativeLayout.LayoutParams {
        // Maps the display rotation to a screen orientation
        val rotation = activity.windowManager.defaultDisplay.rotation
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val naturalPortrait =
            ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)
        val orientation = if (naturalPortrait) {
            when (rotation) {
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                else -> {
                    DraraTixLog.e("Unknown screen orientation. Defaulting to portrait.")
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        } else {
            when (rotation) {
                Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                else -> {
                    DraraTixLog.e("Unknown screen orientation. Defaulting to landscape.")
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }
        val sideMargin = if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
            orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        ) 20 else 7
        val bottomMargin = 25
        return RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ABOVE, videoController.id)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            setMargins(sideMargin.toPx(activity), 0, 0, bottomMargin.toPx(activity))
        }
    }

    // The click listener is set on rootLayout rather than on the VideoView, so taps anywhere in
    // the layout reach onVideoViewClick.
    private fun createVideoView(): VideoView {
        threadAssert.runningOnMainThread()
        return VideoView(activity.applicationContext).apply {
            tag = VideoView::class.java.simpleName
            id = R.id.draratix_video_view
            setOnPreparedListener { mediaPlayer: MediaPlayer ->
                onPrepared(this, mediaPlayer)
            }
            setOnCompletionListener { mediaPlayer ->
                onCompletion(mediaPlayer)
            }
            rootLayout.setOnClickListener { v: View? ->
                onVideoViewClick(this, v)
            }
            setOnErrorListener { mp: MediaPlayer?, what: Int, extra: Int ->
                onError(
                    mediaPlayer = mp,
                    what = what,
                    extra = extra
                )
            }
        }
    }

    // Runs on the first preparation only, because it clears its own prepared listener; later
    // preparations go to the listener that resumeVideoOrCancel installs. Setting videoPrepared
    // lets onGlobalLayout apply layout params.
    private fun onPrepared(videoView: VideoView, mediaPlayer: MediaPlayer) {
        threadAssert.runningOnMainThread()

        videoPrepared = true
        videoView.setOnPreparedListener(null)

        launch {
            val openMeasurement = openMeasurementController
            // Measurement runs only with a controller and at least one verification. If the
            // session fails to start, the verificationNotExecuted URLs are sent. If it starts, the
            // skip and learn more views are registered as friendly obstructions and video events
            // are added with the duration in seconds, so 30500 ms becomes 30.5.
            if (openMeasurement != null && verifications.isNotEmpty()) {
                if (!openMeasurement.startVastSession(
                        this@DraraTixVastViewController.videoView,
                        vastAd,
                        omCustomData
                    )
                ) {
                    sendVastTrackingEvents()
                } else {
                    overlayView?.let {
                        openMeasurement.addFriendlyObstruction(it, AdView.VIDEO_CONTROLS, "Skip Controls")
                    }
                    learnMoreButton?.let {
                        openMeasurement.addFriendlyObstruction(it, AdView.OTHER, "Learn more button")
                    }
                    trackingDelegate.addListener(
                        openMeasurement.createVideoEvents(this@DraraTixVastViewController.videoView.duration / 1000f)
                    )
                }
            }
            // Impression, reset and start are tracked in that order before resumeVideo begins
            // playback.
            trackingDelegate.onImpression()
            trackingDelegate.reset()
            trackingDelegate.onStart()
            resumeVideo()
        }
    }

    // Listeners
    private fun onVideoViewClick(videoView: VideoView, view: View?) {
        // While playing, a tap toggles the controls and the skip overlay together; when the video
        // is stopped and not closing, a tap resumes playback.
        if (!closeRequested && videoView.isPlaying) {
            threadAssert.runningOnMainThread()
            if (videoController.visibility == View.INVISIBLE) {
                videoController.visibility = View.VISIBLE
                overlayView?.visibility = View.VISIBLE
            } else {
                videoController.visibility = View.INVISIBLE
                overlayView?.visibility = View.INVISIBLE
            }
        } else {
            if (!closeRequested && !videoView.isPlaying) {
                resumeVideo()
            }
        }
    }

    private fun onCompletion(mediaPlayer: MediaPlayer?) {
        // closeRequested makes completion handled only once and blocks later skips and taps.
        if (!closeRequested) {
            closeRequested = true
            launch { onVideoFinished(completed = true) }
        }
    }

    // Returning true tells MediaPlayer the error is handled, so the completion listener is not
    // called. The cached asset is dropped so it is not reused, the loops stop and the ad closes
    // with UNKNOWN.
    private fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
        val message = "There was an error trying to play the video."
        DraraTixLog.e(message)

        launch { trackingDelegate.onError() }

        launch {
            cacheController.removeAsset(assetCacheEntity.mediaAssetUrl!!)
            cacheController.clearAsset(assetCacheEntity.mediaAssetUrl!!)
        }

        clientErrorController.logMessage(
            HyprErrorType.HYPRErrorTypeVastPlayerError,
            "There was an error trying to play the video for ad id: $adId",
            3
        )

        cancelJobs()

        launch {
            closed = true
            reportAdClosedAction(CloseEventType.UNKNOWN)
        }

        return true
    }

    private fun onAudioFocusChange(focusChange: Int) {
        threadAssert.runningOnMainThread()
        when (focusChange) {
            // Any loss of focus, including transient and duckable losses, pauses a playing video.
            // Focus gain is not handled, so playback waits for resumeVideo.
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (videoView.isPlaying) {
                    DraraTixLog.d("Audio focus loss while playing video")
                    pauseVideo()
                }
            }
        }
    }

    private fun onSkipClick(view: View?) {
        // A second skip tap, or a skip after completion, is ignored.
        if (closeRequested) return
        closeRequested = true
        launch {
            // The skip is reported before onVideoFinished ends the measurement session.
            trackingDelegate.onSkip()
            onVideoFinished(completed = false)
        }
    }

    // Opens the click-through URL, then records the viewing id and tracks the click; the tap is
    // ignored once a close is requested.
    private fun learnMoreClick(url: String, view: View?) {
        if (closeRequested) return
        openUrl(url)
        launch { eventController.recordNullable(viewingId) }
        launch { trackingDelegate.onClick() }
    }

    // State changes
    internal fun setAudioFocusMonitoring(shouldMonitorAudioFocus: Boolean) {
        threadAssert.runningOnMainThread()
        // Audio is set up by onCreated only for an ad it starts playing.
        if (!::audioManager.isInitialized) return
        DraraTixLog.d("Monitoring audio focus change $shouldMonitorAudioFocus")
        // Requests full focus for the music stream when monitoring starts and abandons it with the
        // same listener when monitoring stops, so each request and release refer to one listener.
        if (shouldMonitorAudioFocus) {
            audioManager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        } else {
            audioManager.abandonAudioFocus(audioFocusListener)
        }
    }

    private fun createAudioFocusListener() {
        threadAssert.runningOnMainThread()
        audioFocusListener = AudioManager.OnAudioFocusChangeListener(::onAudioFocusChange)
    }

    override fun finishAdExperience() {
        threadAssert.runningOnMainThread()
        // The destroyed flag turns repeated calls into no-ops. Before the base class finishes, the
        // web view is blanked, the close is tracked, the viewing id is stored and the measurement
        // controller is reset.
        if (!destroyed) {
            destroyed = true
            webView.loadUrl("about:blank", null)
            launch { trackingDelegate.onClose() }
            // The viewing id is stored on the activity intent under draratix_viewing_id_key.
            activity.intent.putExtra("draratix_viewing_id_key", viewingId)
            openMeasurementController?.reset()
            super.finishAdExperience()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun createRootLayout() {
        super.createRootLayout()
        // While the video plays, its controls hold the close button.
        hideCloseButton()
        webView.tag = webView::class.java.simpleName
        webView.id = R.id.draratix_primary_web_view
        // The web view is added hidden; restoreSavedState makes it visible after payout.
        rootLayout.addView(webView, rootLayoutParams)
        webView.visibility = View.GONE
    }

    // Error events log the failure and show the connection error dialog. Received events store the
    // catalog frame as closeHandler, take its thank-you URL and viewing id, register its tracking
    // events and reveal the learn more button. Other events are ignored.
    private suspend fun handleCatalogFrameState(trampolineState: TrampolineEvent) {
        when (trampolineState) {
            is TrampolineEvent.Error -> {
                DraraTixLog.e("Error with call to catalog frame for vast with ad id: ${ad.id}")
                clientErrorController.logMessage(
                    HyprErrorType.HYPRErrorExitingAd,
                    "Error with call to catalog frame for vast.",
                    3
                )
                showErrorDialog()
            }
            is TrampolineEvent.Received -> {
                val catalogFrame = trampolineState.trampoline
                closeHandler = catalogFrame
                thankYouUrl = trampolineState.thankYouUrl
                viewingId = catalogFrame.viewingId
                trackingDelegate.addListener(
                    CatalogFrameEvent(
                        eventController,
                        catalogFrame.trackingEvents,
                        catalogFrame.trackingUrls,
                        catalogFrame.viewingId,
                        threadAssert
                    )
                )
                reportViewingId(trampolineState.trampoline.viewingId)
                learnMoreButton?.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    // Does nothing once the activity is finishing. Otherwise it blanks the web view, stops a
    // playing video and shows the dialog, whose callback closes the ad with ERROR_DIALOG_OK.
    fun showErrorDialog() {
        threadAssert.runningOnMainThread()
        if (!activity.isFinishing) {
            webView.loadUrl("about:blank", null)
            if (videoViewInitialized() && videoView.isPlaying) {
                videoView.stopPlayback()
            }

            internetConnectionDialog.show(activity) { launch { reportAdClosedAction(CloseEventType.ERROR_DIALOG_OK) } }
        }
    }

    // Collects, across all verifications, the URLs of tracking events whose name contains
    // verificationNotExecuted and fetches them one at a time; a failed response is only logged.
    // Example: events verificationNotExecuted (URL A), other (URL B) and verificationNotExecuted
    // (URL C) fetch A, then C.
    suspend fun sendVastTrackingEvents() {
        val verificationsUrl = vastAd.verifications.map { vastVerification ->
            vastVerification.trackingEvents
                .filter { vastTracking -> vastTracking.event.contains("verificationNotExecuted") }
                .map { tracking -> tracking.url }
        }.flatten()

        verificationsUrl.forEach { url ->
            val response = networkController.fetch(url)
            if (!response.isSuccess()) {
                DraraTixLog.e("Error sending vast tracking for url $url")
            }
        }
    }

    // Runs the script in the web view by loading it as a javascript: URL.
    override fun evaluateJavascript(script: String) {
        webView.loadUrl("javascript:$script", null)
    }

    companion object {
        var instanceCount = 0
    }
}

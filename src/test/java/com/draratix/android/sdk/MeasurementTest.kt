/*
 * Tests measurement sessions of shown ads by reading, per web view, the script methods that
 * ServiceRegistry's bus records as sent to it. show() loads and shows a placement, also waiting
 * for a VAST ad's video to be cached, and builds the launched offer viewer; page() pulls out the
 * ad web view and its offer viewer interface. showVastAd() adds disk space, a known media file and
 * a paused choreographer, then finds the video view in the view tree; playVastAd() starts playback
 * and takes the newest session's web view. The tests cover page-driven sessions, VAST playback
 * events and skipping, a missing measurement script, power save events sent to the page, and the
 * one-time setup done by SdkInitializer.
 */
package com.draratix.android.sdk

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Environment
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.VideoView
import app.bootstrap.InitState
import app.bootstrap.SdkInitializer
import app.overlay.OverlayView
import app.webview.WebViewContainer
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.utility.DraraTixInternalHelper
import jsbridge.AdJsInterface
import kotlinx.coroutines.runBlocking
import omcore.OmSessionRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import registry.ActivityTracker
import registry.ContextHolder
import registry.ServiceRegistry
import util.DisplayState
import java.io.File
import java.security.MessageDigest
import java.time.Duration

class MeasurementTest : StandInTest() {

    /** The measurement script methods called in the web view so far, as the measurement library records them. */
    private fun omCalls(webView: WebView) = ServiceRegistry.getInstance().bus.methodsSentTo(webView)

    /** Loads the placement's ad (a VAST ad's video into the cache), shows it and starts the activity the SDK asked for. */
    private fun show(placementName: String): ActivityController<DraraTixOfferViewerActivity> {
        val placement = DraraTix.getPlacement(placementName)
        placement.listener = RecordingListener()
        placement.loadAd()
        waitUntil { placement.isAdAvailable() }
        // A VAST ad can be available before its video is on disk, and playback reads the cached
        // file, so this also waits for the cache state.
        if (placementName == "rewarded_vast") waitUntil { runBlocking { DraraTixInternalHelper.getAdCacheState() }["vast-1"] == true }
        placement.showAd()
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(DraraTixOfferViewerActivity::class.java, shadowOf(context).nextStartedActivity).setup()
    }

    private fun page(activity: Activity): Pair<WebView, AdJsInterface> {
        val webView = activity.findViewById<WebViewContainer>(R.id.draratix_primary_web_view).webView
        return webView to shadowOf(webView).getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as AdJsInterface
    }

    /**
     * Depth-first search: returns the view itself if it has the type, else the first match among
     * its children in index order, or null.
     */
    private fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

    private inline fun <reified T : View> View.find(): T? = find(T::class.java)

    /** Shows the VAST ad and prepares its video: the activity and the video view. */
    private fun showVastAd(): Pair<ActivityController<DraraTixOfferViewerActivity>, VideoView> {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000)
        // The controller sets its views' layout params on every layout, which asks for the next
        // one: frames then come as the clock passes, not at once without end.
        ShadowChoreographer.setPaused(true)
        val videoUrl = "${server.baseUrl()}/media/video.mp4"
        // The cached file is named by the lowercase hex MD5 of the video URL plus ".0".
        val md5 = MessageDigest.getInstance("MD5").digest(videoUrl.toByteArray()).joinToString("") { "%02x".format(it) }
        val cachedVideo = File(context.filesDir, "draratix_cache/$md5.0")
        // The player shadow must know the cached path, with a 4000 ms duration, before the ad is
        // shown.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cachedVideo.path), ShadowMediaPlayer.MediaInfo(4000, 0))
        val activity = show("rewarded_vast")
        lateinit var videoView: VideoView
        // The video view appears after layout, so the tree is searched until it does and the match
        // is kept.
        waitUntil { activity.get().window.decorView.find<VideoView>()?.also { videoView = it } != null }
        // Setting the duration on the shadow makes seeks and quartile positions count against 4000
        // ms.
        shadowOf(videoView).setDuration(4000)
        return activity to videoView
    }

    /** Shows the VAST ad and plays its video from the start: the activity, the video view and the measurement's web view. */
    private fun playVastAd(): Triple<ActivityController<DraraTixOfferViewerActivity>, VideoView, WebView> {
        val (activity, videoView) = showVastAd()
        // Calling the prepared callback by hand starts playback, with a new MediaPlayer passed as
        // the prepared player.
        shadowOf(videoView).onPreparedListener.onPrepared(MediaPlayer())
        waitUntil { videoView.isPlaying }
        // The newest running session is taken as the one this playback opened.
        val omWebView = OmSessionRegistry.instance.runningSessions.last().sessionHolder.webView
        return Triple(activity, videoView, omWebView)
    }

    @Test
    fun aWebAdsPageStartsAndEndsItsMeasurementSession() {
        initialize()
        val activity = show("rewarded_web")
        val (webView, page) = page(activity.get())
        page.startOMSession("""{"forVideo":false,"customData":"page-data"}""")
        waitUntil { omCalls(webView).isNotEmpty() }
        assertEquals("startSession", omCalls(webView).first())
        // The page's customData is expected in the sent script as customReferenceData.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"customReferenceData\":\"page-data\""))
        page.endOMSession()
        waitUntil { omCalls(webView).last() == "finishSession" }
        assertTrue(OmSessionRegistry.instance.runningSessions.none { it.adView === webView })
    }

    @Test
    fun aSecondSessionOfThePageStartsOnlyOnceTheFirstHasEnded() {
        initialize()
        val (webView, page) = page(show("rewarded_web").get())
        page.startOMSession("""{"forVideo":true}""")
        // Only two starts are expected across the three start calls: the one made while a session
        // is running adds none.
        page.startOMSession("""{"forVideo":true}""")
        waitUntil { omCalls(webView).isNotEmpty() }
        page.endOMSession()
        waitUntil { "finishSession" in omCalls(webView) }
        page.startOMSession("""{"forVideo":false}""")
        waitUntil { omCalls(webView).count { it == "startSession" } == 2 }
        // The comparison leaves out updateAdViewState calls.
        assertEquals(listOf("startSession", "finishSession", "startSession"), omCalls(webView).filter { it != "updateAdViewState" })
    }

    @Test
    fun aVastAdsPlaybackReportsStartQuartilesAndCompletion() {
        initialize()
        val (_, videoView, omWebView) = playVastAd()
        // Seeking to the 4000 ms end moves playback past each quartile; completion comes only from
        // the completion callback below.
        videoView.seekTo(4000)
        waitUntil { "thirdQuartile" in omCalls(omWebView) }
        shadowOf(videoView).onCompletionListener.onCompletion(MediaPlayer())
        waitUntil { "finishSession" in omCalls(omWebView) }
        assertEquals(
            listOf("startSession", "loaded", "impressionOccurred", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "finishSession"),
            omCalls(omWebView).filter { it != "updateAdViewState" && it != "setDeviceVolume" && it != "setState" }
        )
    }

    @Test
    fun skippingAVastAdReportsTheSkip() {
        initialize()
        val (activity, videoView, omWebView) = playVastAd()
        // 2500 of 4000 ms is past the midpoint at 2000; the skip overlay is awaited until it is
        // clickable.
        videoView.seekTo(2500)
        val skip = activity.get().window.decorView.find<OverlayView>()!!
        waitUntil { skip.isClickable && "midpoint" in omCalls(omWebView) }
        skip.performClick()
        waitUntil { "finishSession" in omCalls(omWebView) }
        val calls = omCalls(omWebView)
        // A skip ends with "skipped" then "finishSession", and "complete" is not reported.
        assertEquals(listOf("skipped", "finishSession"), calls.takeLast(2))
        assertTrue("complete" !in calls)
    }

    @Test
    fun withoutTheMeasurementScriptAVastAdReportsItsVerificationAsNotExecuted() {
        server.answerWith("/om/omsdk.js", "om/no_such_script.js")
        initialize()
        val (_, videoView) = showVastAd()
        val running = OmSessionRegistry.instance.runningSessions.size
        shadowOf(videoView).onPreparedListener.onPrepared(MediaPlayer())
        waitUntil { server.requests("/track/verification_not_executed").isNotEmpty() }
        // No new session opens; a request to "/track/verification_not_executed" is sent instead.
        assertEquals(running, OmSessionRegistry.instance.runningSessions.size)
    }

    @Test
    fun thePageHearsThePowerSaveModeChangesUntilTheAdCloses() {
        initialize()
        val activity = show("rewarded_web")
        val (webView, page) = page(activity.get())
        page.pageReady()
        // The page receives a power state event once it has called pageReady().
        waitUntil { shadowOf(webView).lastEvaluatedJavascript?.contains("hyprDevicePowerState") == true }
        val powerManager = context.getSystemService(PowerManager::class.java)
        for (mode in listOf("low_power_mode_on", "low_power_mode_off")) {
            // A mode name ending in "on" turns power save on; the broadcast is expected to reach
            // the page as a CustomEvent carrying the mode as its detail.
            shadowOf(powerManager).setIsPowerSaveMode(mode.endsWith("on"))
            context.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
            waitUntil { shadowOf(webView).lastEvaluatedJavascript.contains(mode) }
            assertEquals(
                "window.dispatchEvent(new CustomEvent(\"hyprDevicePowerState\", { detail: \"$mode\" }));",
                shadowOf(webView).lastEvaluatedJavascript
            )
        }
        page.closeAd()
        waitUntil { activity.get().isFinishing }
        activity.pause().stop().destroy()
        // After the activity is destroyed, turning power save on and idling 500 ms must not reach
        // the page.
        shadowOf(powerManager).setIsPowerSaveMode(true)
        context.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(shadowOf(webView).lastEvaluatedJavascript.contains("low_power_mode_on"))
    }

    @Test
    fun sdkInitializerSetsItsStateUpOnce() {
        // A fresh process: the library not yet activated.
        SdkInitializer.state = InitState()
        val before = ServiceRegistry.getInstance().dispatcher
        SdkInitializer.initialize(context)
        val dispatcher = ServiceRegistry.getInstance().dispatcher
        assertNotSame(before, dispatcher)
        // The new dispatcher and ContextHolder both hold the very context passed in.
        assertSame(context, dispatcher.context)
        assertSame(context, ContextHolder.INSTANCE.context)
        assertEquals(context.resources.displayMetrics.density, DisplayState.density)
        assertTrue(DisplayState.windowManager != null)
        SdkInitializer.initialize(context)
        // A second call keeps the same dispatcher.
        assertSame(dispatcher, ServiceRegistry.getInstance().dispatcher)
        // The context's private list of lifecycle callbacks is read by reflection; ActivityTracker
        // must appear in it once after two calls.
        val callbacks: List<*> = ReflectionHelpers.getField(context, "mActivityLifecycleCallbacks")
        assertEquals(1, callbacks.count { it === ActivityTracker.INSTANCE })
    }
}

/*
 * Plays the rewarded VAST placement in the offer viewer activity, with Robolectric's shadow media
 * player and video view driving playback. show loads the ad, waits until it is available and its
 * video is cached, then builds the activity from the intent that showAd started. play prepares a
 * player on the video view's path and fires the view's prepared listener by hand. playTo seeks and
 * runs the looper so the countdown loop redraws, and finish destroys the activity and waits for
 * the close callback. The tests check the skip countdown, close button, learn-more click,
 * thank-you page and each display-error path.
 */
package com.draratix.android.sdk

import android.app.AlertDialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.VideoView
import app.overlay.CountdownViews
import app.overlay.LearnMoreButton
import app.overlay.OverlayView
import app.webview.WebViewContainer
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.utility.DraraTixInternalHelper
import jsbridge.AdJsInterface
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.security.MessageDigest
import java.time.Duration

class VastAdTest : StandInTest() {

    /**
     * The cache file name is the lowercase hex MD5 of the video URL plus ".0"; "%02x" writes each
     * signed byte as two digits. It is a getter because the server's URL differs per test.
     */
    private val cachedVideo
        get() = File(context.filesDir, "draratix_cache/" + MessageDigest.getInstance("MD5")
            .digest("${server.baseUrl()}/media/video.mp4".toByteArray()).joinToString("") { "%02x".format(it) } + ".0")

    private val listener = RecordingListener()
    private lateinit var activity: ActivityController<DraraTixOfferViewerActivity>

    @Before
    fun deviceStorage() {
        // The data directory reports 100 000 blocks, 50 000 of them free and available, so the SDK
        // sees room to cache the video.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000)
        // The controller sets its views' layout params on every layout, which asks for the next
        // one: frames then come as the clock passes, not at once without end.
        ShadowChoreographer.setPaused(true)
    }

    /** Loads the VAST placement, until its video is cached unless told not to wait, and shows it. */
    private fun show(waitForCache: Boolean = true) {
        initialize()
        // Media info is keyed by the cached path with a 4000 ms duration and no preparation delay;
        // every countdown number below is measured from that 4000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cachedVideo.path), ShadowMediaPlayer.MediaInfo(4000, 0))
        val placement = DraraTix.getPlacement("rewarded_vast")
        placement.listener = listener
        placement.loadAd()
        waitUntil { listener.calls.contains("available") }
        // getAdCacheState suspends and maps ad ids to whether their files are cached.
        if (waitForCache) waitUntil { runBlocking { DraraTixInternalHelper.getAdCacheState() }["vast-1"] == true }
        // The hook runs after caching and before showAd, so a test can disturb the cache.
        beforeShow()
        placement.showAd()
        // Robolectric records the started activity instead of launching it, so the test builds it
        // itself from the captured intent.
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(context).nextStartedActivity
        assertEquals(DraraTixOfferViewerActivity::class.java.name, intent.component!!.className)
        activity = Robolectric.buildActivity(DraraTixOfferViewerActivity::class.java, intent).setup()
    }

    /**
     * Does nothing by default; a test replaces it before calling show.
     */
    private var beforeShow: () -> Unit = {}

    /**
     * Returns the first view of type T in a depth-first walk from root, parent before children, or
     * null if there is none.
     */
    private inline fun <reified T : View> view(root: View = activity.get().window.decorView): T? =
        views(root).filterIsInstance<T>().firstOrNull()

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Null when the activity closed before inflating the player, as in the error tests.
     */
    private val videoView: VideoView? get() = activity.get().findViewById(R.id.draratix_video_view)
    private val webView get() = activity.get().findViewById<WebViewContainer>(R.id.draratix_primary_web_view).webView
    private val skipControl get() = view<OverlayView>()!!
    /**
     * The close button is the ImageButton inside the countdown views.
     */
    private val closeButton get() = view<ImageButton>(view<CountdownViews>()!!)!!

    /** A player prepares the file the video view was given, and the video starts. */
    private fun play(): MediaPlayer {
        waitUntil { videoView != null }
        val player = MediaPlayer()
        // The shadow video view does not prepare anything itself, so a real-style player is
        // prepared on the same path to get the 4000 ms duration.
        player.setDataSource(shadowOf(videoView).videoPath)
        player.prepare()
        shadowOf(videoView).setDuration(player.duration)
        shadowOf(videoView).onPreparedListener.onPrepared(player)
        // Playback counts as started only once the start tracking request has reached the server.
        waitUntil { videoView!!.isPlaying && server.requests("/track/start").isNotEmpty() }
        return player
    }

    /** The video reaches the position, and the countdown loop shows it. */
    private fun playTo(positionMs: Int) {
        videoView!!.seekTo(positionMs)
        // The seek only moves the position; the 250 ms of looper time lets the countdown loop run
        // and redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    private fun finish() {
        waitUntil { activity.get().isFinishing }
        activity.pause().stop().destroy()
        waitUntil { listener.calls.any { it.startsWith("closed") } }
    }

    @Test
    fun aCachedVastVideoPlaysWithItsControlsAndEndsOnTheThankYouPage() {
        show()
        play()
        assertEquals(cachedVideo.path, shadowOf(videoView).videoPath)
        playTo(1000)
        // Remaining time is 4000 - 1000 = 3000 ms, shown "0:03"; the skip offset is 1 second away.
        assertEquals("0:03", view<CountdownViews>()!!.timeText.text)
        assertEquals("Skip in 0:01", skipControl.skipText.text)
        // Learn more shows once the trampoline came, and opens the click-through page.
        waitUntil { view<LearnMoreButton>()!!.visibility == View.VISIBLE }
        view<LearnMoreButton>()!!.performClick()
        // The offer viewer intent was already taken in show, so the next started activity is the
        // click-through page.
        assertEquals("${server.baseUrl()}/pages/learn_more.html", shadowOf(context).nextStartedActivity.dataString)
        waitUntil { server.requests("/track/click").isNotEmpty() }
        playTo(2000)
        skipControl.performClick()
        // Skipping loads the thank-you page with the viewing id in its query and hides the video.
        waitUntil { shadowOf(webView).lastLoadedUrl?.startsWith("${server.baseUrl()}/pages/thank_you.html?viewing=viewing-vast-1") == true }
        assertEquals(View.GONE, videoView!!.visibility)
        assertTrue(server.requests("/track/skip").isNotEmpty())
        // The test calls the bridge registered under this name the way the page script would.
        val page = shadowOf(webView).getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as AdJsInterface
        page.payoutComplete()
        page.closeAd()
        finish()
        assertEquals(listOf("available", "started", "rewarded:20 coins", "closed:true"), listener.calls)
    }

    @Test
    fun theSkipControlCountsDownThenOffersSkippingForThreeSecondsAndCompletionShowsTheThankYouPage() {
        show()
        val player = play()
        // At 500 ms, 1.5 seconds remain until the skip offset, shown as "0:02".
        playTo(500)
        // Rounded up to whole seconds; the close button of the controls gives way to the countdown.
        assertEquals("Skip in 0:02", skipControl.skipText.text)
        assertFalse(skipControl.isClickable)
        assertEquals(View.GONE, closeButton.visibility)
        assertEquals(View.INVISIBLE, skipControl.visibility)
        playTo(2000)
        assertEquals("Skip ad", skipControl.skipText.text)
        assertTrue(skipControl.isClickable)
        assertEquals(View.VISIBLE, skipControl.visibility)
        // In the last second it goes, unless the user had the controls on screen.
        playTo(3500)
        assertEquals(View.GONE, skipControl.visibility)
        shadowOf(videoView).onCompletionListener.onCompletion(player)
        waitUntil { shadowOf(webView).lastLoadedUrl?.contains("thank_you.html") == true }
        // Completion at the end of the video still leaves the third quartile (3000 ms) reported.
        assertTrue(server.requests("/track/third_quartile").isNotEmpty())
        assertTrue(server.requests("/track/complete").isNotEmpty())
        assertEquals(View.GONE, view<CountdownViews>()!!.visibility)
    }

    @Test
    fun controlsTheUserShowedBeforeTheSkipOffsetStayOnScreen() {
        show()
        play()
        val root = videoView!!.parent as View
        // Tapping the video's parent shows the controls; the second tap below hides them again.
        root.performClick()
        assertEquals(View.VISIBLE, view<CountdownViews>()!!.visibility)
        assertEquals(View.VISIBLE, skipControl.visibility)
        playTo(2000)
        playTo(3500)
        assertEquals(View.VISIBLE, skipControl.visibility)
        root.performClick()
        assertEquals(View.INVISIBLE, view<CountdownViews>()!!.visibility)
    }

    @Test
    fun anUnskippableVideoHasNoSkipControlAndItsCloseButtonReportsTheClose() {
        // The unskippable VAST answer is set before show loads the ad.
        server.answerWith("/vast/vast-1.json", "vast/vast-unskippable.json")
        show()
        play()
        playTo(3000)
        assertNull(view<OverlayView>())
        assertEquals(View.VISIBLE, closeButton.visibility)
        closeButton.performClick()
        finish()
        assertEquals(listOf("available", "started", "closed:false"), listener.calls)
    }

    @Test
    fun aVideoMissingFromTheCacheClosesWithADisplayError() {
        // The assertion also proves the file was cached before being deleted.
        beforeShow = { assertTrue(cachedVideo.delete()) }
        show()
        finish()
        assertEquals(listOf("available", "started", "displayError:Display Error", "closed:false"), listener.calls)
        assertNull(videoView)
    }

    @Test
    fun aVideoThePlayerCannotPlayLeavesTheCacheAndClosesWithADisplayError() {
        show()
        val player = play()
        // The player error makes the SDK remove the cached file, which is awaited because the
        // removal need not have happened by the time the close is heard.
        shadowOf(videoView).onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        finish()
        assertEquals(listOf("available", "started", "displayError:Display Error", "closed:false"), listener.calls)
        waitUntil { !cachedVideo.exists() }
    }

    @Test
    fun anAdShownBeforeItsVastIsCachedClosesWithADisplayErrorWithoutPlaying() {
        // With no VAST to cache, the cache state never turns true, so show must not wait for it.
        server.answerWith("/vast/vast-1.json", "vast/none.json")
        show(waitForCache = false)
        finish()
        assertEquals(listOf("available", "started", "displayError:Display Error", "closed:false"), listener.calls)
        assertNull(videoView)
    }

    @Test
    fun anAdWithoutItsTrampolineShowsTheErrorDialogWhoseOkClosesWithADisplayError() {
        server.answerWith("/trampoline/vast-1.json", "trampoline/none.json")
        show()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The negative button is the OK that ends the ad.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        finish()
        assertEquals(listOf("available", "started", "displayError:Display Error", "closed:false"), listener.calls)
    }
}

/*
 * Drives the rewarded web traffic placement through the offer viewer activity, whose header
 * fragment shows page dots, a countdown and next and finish buttons. start shows the ad and builds
 * the activity, optionally completing its page load. It then fetches the start page from the
 * server, pulls out the JSON arguments of its script calls and replays them through the page's
 * JavaScript bridge, letting a test alter the offer first. seconds advances the looper one second
 * at a time so each countdown tick runs. The tests cover page stepping and reward, per-page timing
 * reports, history navigation, the thank-you page, a failed completion, pausing, and a page that
 * never loads.
 */
package com.draratix.android.sdk

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.isVisible
import app.webview.WebViewContainer
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.header.WebTrafficHeaderFragment
import jsbridge.AdJsInterface
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL
import java.time.Duration

class WebTrafficTest : StandInTest() {

    private val listener = RecordingListener()
    private lateinit var activity: ActivityController<DraraTixOfferViewerActivity>
    private val header get() =
        activity.get().supportFragmentManager.findFragmentById(R.id.header_fragment) as WebTrafficHeaderFragment
    /**
     * The ad's web view is the first child of the web traffic container.
     */
    private val webView: WebView get() =
        (activity.get().findViewById<ViewGroup>(R.id.webtraffic_container).getChildAt(0) as WebViewContainer).webView
    private val page get() =
        shadowOf(webView).getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as AdJsInterface
    private val countdown get() = header.countDownText.text.toString()
    private val loadedUrl get() = shadowOf(webView).lastLoadedUrl.orEmpty()

    /**
     * Shows the web traffic ad and plays its start page: setClosable if [closable], setTrampoline,
     * then startWebtraffic with the page's offer changed by [offer]. Pages load at once unless
     * [pagesLoad] is false.
     */
    private fun start(closable: Boolean = false, pagesLoad: Boolean = true, offer: JSONObject.() -> Unit = {}) {
        initialize()
        val placement = DraraTix.getPlacement("rewarded_webtraffic")
        placement.listener = listener
        placement.loadAd()
        waitUntil { listener.calls.contains("available") }
        placement.showAd()
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        activity = Robolectric.buildActivity(DraraTixOfferViewerActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        // Fires the started and finished client callbacks for the current page; without them the
        // page is treated as not yet loaded.
        if (pagesLoad) shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        val startPage = URL(server.baseUrl() + "/pages/webtraffic_start.html").readText()
        fun argument(call: String) =
            JSONObject(Regex("$call\\(JSON.stringify\\((\\{.*?\\})\\)\\);", RegexOption.DOT_MATCHES_ALL).find(startPage)!!.groupValues[1])
        // Calls follow the order given above: setClosable, setTrampoline, then startWebtraffic.
        if (closable) page.setClosable(true)
        page.setTrampoline(argument("setTrampoline").toString())
        page.startWebtraffic(argument("startWebtraffic").apply(offer).toString())
        // Waits until the header has built its page dots, which shows that startWebtraffic was
        // taken.
        waitUntil { header.pageCountIndicator.childCount > 0 }
    }

    private fun onlyTheFirstPage(offer: JSONObject) {
        // Leaves only the first URL, so that page is also the last and offers finish.
        offer.put("urls", JSONArray().put(offer.getJSONArray("urls").get(0)))
    }

    private fun waitForPage(name: String) = waitUntil { loadedUrl.endsWith(name) }

    /** Runs the main looper [count] seconds on, a second at a time, so each tick sets the next. */
    private fun seconds(count: Int) = repeat(count) {
        // Tasks already due run before the clock moves on, so the tick for the current second is
        // not skipped.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The web view finished loading [url], as after a navigation in the page. */
    private fun pageFinished(url: String) = shadowOf(webView).webViewClient.onPageFinished(webView, url)

    /** Waits for the ad to finish, ends its activity and waits for the listener to hear the close. */
    private fun finish() {
        waitUntil { activity.get().isFinishing }
        activity.pause().stop().destroy()
        waitUntil { listener.calls.any { it.startsWith("closed") } }
    }

    @Test
    fun aWebTrafficAdStepsThroughItsPagesAndFinishingRewards() {
        start()
        waitForPage("webtraffic_page1.html")
        // The default offer has two URLs, giving two dots.
        assertEquals(2, header.pageCountIndicator.childCount)
        seconds(1)
        // One of the three required seconds has passed, so 2 remain, shown without minutes as
        // ":02".
        assertEquals(":02", countdown)
        assertFalse(header.nextButton.isVisible)
        seconds(2)
        assertTrue(header.nextButton.isVisible)
        header.nextButton.performClick()
        waitForPage("webtraffic_page2.html")
        // Page 1's load time stopped when it loaded; its three seconds on the page are counted once.
        waitUntil { server.requests("/pages/webtraffic_page1.html").isNotEmpty() }
        // The page's timing report is posted to the server under the page's own path.
        val times = JSONObject(server.requests("/pages/webtraffic_page1.html").single().body)
        assertEquals(0.0, times.getJSONObject("page_load_time").getDouble("background"), 0.0)
        assertEquals(3.0, times.getJSONObject("time_on_page").getDouble("foreground"), 0.5)
        // Page 2 is the last, so after its three seconds only finish shows.
        seconds(3)
        assertFalse(header.nextButton.isVisible)
        assertTrue(header.finishButton.isVisible)
        header.finishButton.performClick()
        finish()
        assertEquals(listOf("available", "started", "rewarded:30 coins", "closed:true"), listener.calls)
        // The completion event names the viewing it completes.
        assertTrue(server.requests("/events/completion").single().body.contains("viewing-webtraffic-1"))
    }

    @Test
    fun theFooterAndBackWalkThePageHistoryAndBackWithoutHistoryClosesAClosableAd() {
        start(closable = true)
        waitForPage("webtraffic_page1.html")
        assertEquals("Stand-in footer", activity.get().findViewById<TextView>(R.id.draratix_footer_text).text.toString())
        waitUntil { activity.get().findViewById<View>(R.id.draratix_image_icon_1).isVisible }
        val page1 = loadedUrl
        val back = activity.get().findViewById<View>(R.id.draratix_navigate_back)
        val forward = activity.get().findViewById<View>(R.id.draratix_navigate_forward)
        assertFalse(back.isEnabled)
        // A link in the page opens another one.
        shadowOf(webView).pushEntryToHistory(page1)
        shadowOf(webView).pushEntryToHistory("$page1#more")
        pageFinished("$page1#more")
        assertTrue(back.isEnabled)
        assertFalse(forward.isEnabled)
        back.performClick()
        assertEquals(page1, webView.url)
        pageFinished(page1)
        assertTrue(forward.isEnabled)
        forward.performClick()
        assertEquals("$page1#more", webView.url)
        // Back walks the history first; the second press has no history left, and the closable ad
        // closes unfinished.
        activity.get().onBackPressed()
        assertEquals(page1, webView.url)
        assertFalse(activity.get().isFinishing)
        activity.get().onBackPressed()
        finish()
        assertEquals("closed:false", listener.calls.last())
    }

    @Test
    fun withAThankYouScreenFinishShowsTheCompletionPageWhoseCloseEndsTheAd() {
        // This ads answer carries a thank-you screen, and it is set before initializing.
        server.answerWith("/sdk/ads", "ads/rewarded_webtraffic_thank_you.json")
        start(offer = ::onlyTheFirstPage)
        waitForPage("webtraffic_page1.html")
        seconds(3)
        assertTrue(header.finishButton.isVisible)
        header.finishButton.performClick()
        waitForPage("thank_you.html?viewing=viewing-webtraffic-1")
        assertTrue(activity.get().findViewById<View>(R.id.draratix_fullscreen_close_button).isVisible)
        // With a thank-you screen, finishing sends no completion event; the reward comes from the
        // page's payoutComplete instead.
        assertTrue(server.requests("/events/completion").isEmpty())
        page.payoutComplete()
        page.closeAd()
        finish()
        assertEquals(listOf("available", "started", "rewarded:30 coins", "closed:true"), listener.calls)
    }

    @Test
    fun aFailedCompletionEndsTheAdWithoutTheReward() {
        // The completion endpoint gets a failing answer: the ad still closes as finished, but no
        // reward is heard.
        server.answerWith("/events/completion", "missing.json")
        start(offer = ::onlyTheFirstPage)
        waitForPage("webtraffic_page1.html")
        seconds(3)
        assertTrue(header.finishButton.isVisible)
        header.finishButton.performClick()
        finish()
        assertEquals(listOf("available", "started", "closed:true"), listener.calls)
    }

    @Test
    fun theCountdownShowsHoursHoldsWhilePausedAndNextWaitsForIt() {
        start { put("minimum_visit_time_in_seconds", 3605) }
        waitForPage("webtraffic_page1.html")
        seconds(1)
        // 3605 - 1 = 3604 seconds, shown with hours as "1:00:04".
        assertEquals("1:00:04", countdown)
        // Next is pressed before the countdown has run out, so the page stays.
        header.presenter.onNextPressed()
        seconds(1)
        assertTrue(loadedUrl.endsWith("webtraffic_page1.html"))
        activity.pause()
        seconds(5)
        // One more second ran before the pause, and none of the five paused seconds counted.
        assertEquals("1:00:03", countdown)
        activity.resume()
        seconds(1)
        assertEquals("1:00:02", countdown)
    }

    @Test
    fun aPageThatDoesNotLoadInTimeStillRunsItsScriptsOnceAndCountsDown() {
        // The page never reports loaded; it needs 62 seconds and runs seen() when it loads.
        start(pagesLoad = false) {
            put("minimum_visit_time_in_seconds", 62)
            getJSONArray("urls").getJSONObject(0).put("on_page_load_js", JSONArray().put("seen()"))
        }
        seconds(9)
        assertEquals("about:blank", loadedUrl)
        seconds(1)
        // At the tenth second the page is taken as loaded anyway and its script runs as a
        // javascript: URL.
        assertEquals("javascript:seen()", loadedUrl)
        seconds(1)
        // The countdown starts from that timeout: 62 - 1 = 61, shown "1:01".
        assertEquals("1:01", countdown)
        // The page loads late: its scripts do not run again.
        pageFinished("about:blank")
        pageFinished(loadedUrl)
        seconds(1)
        // The late load does not run seen() again; the page itself is the last load, and the
        // countdown goes on to 60.
        assertTrue(loadedUrl.endsWith("webtraffic_page1.html"))
        assertEquals("1:00", countdown)
    }
}

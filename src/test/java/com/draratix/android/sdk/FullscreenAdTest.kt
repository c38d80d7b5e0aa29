package com.draratix.android.sdk

import android.content.Intent
import app.webview.WebViewContainer
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.RewardedPlacementListener
import jsbridge.AdJsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class FullscreenAdTest : StandInTest() {

    class Listener : RewardedPlacementListener {
        val calls = mutableListOf<String>()
        override fun onAdAvailable(placement: Placement) { calls.add("available") }
        override fun onAdNotAvailable(placement: Placement) { calls.add("notAvailable") }
        override fun onAdExpired(placement: Placement) { calls.add("expired") }
        override fun onAdCleared(placement: Placement) { calls.add("cleared") }
        override fun onAdStarted(placement: Placement) { calls.add("started") }
        override fun onAdClosed(placement: Placement, finished: Boolean) { calls.add("closed:$finished") }
        override fun onAdDisplayError(placement: Placement, error: DraraTixErrors) { calls.add("displayError:$error") }
        override fun onAdRewarded(placement: Placement, rewardText: String, rewardAmount: Int) { calls.add("rewarded:$rewardAmount $rewardText") }
    }

    /** Loads and shows the placement's ad, and starts the activity the SDK asked for. */
    private fun show(placementName: String, listener: Listener): ActivityController<DraraTixOfferViewerActivity> {
        val placement = DraraTix.getPlacement(placementName)
        placement.listener = listener
        placement.loadAd()
        waitUntil { listener.calls.contains("available") }
        placement.showAd()
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(context).nextStartedActivity
        assertEquals(DraraTixOfferViewerActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DraraTixOfferViewerActivity::class.java, intent).setup()
    }

    @Test
    fun anHtmlAdShowsItsPageAndItsCallsReachTheListener() {
        initialize()
        val listener = Listener()
        val activity = show("rewarded_web", listener)
        val webView = activity.get().findViewById<WebViewContainer>(R.id.draratix_primary_web_view).webView
        println("webview: $webView url=${shadowOf(webView).lastLoadedUrl}")
        val page = shadowOf(webView).getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as AdJsInterface
        page.pageReady()
        page.payoutComplete()
        page.closeAd()
        waitUntil { activity.get().isFinishing }
        activity.pause().stop().destroy()
        waitUntil { listener.calls.any { it.startsWith("closed") } }
        println(listener.calls)
        assertTrue(listener.calls.contains("started"))
        assertTrue(listener.calls.contains("rewarded:10 coins"))
        assertEquals("closed:true", listener.calls.last())
    }
}

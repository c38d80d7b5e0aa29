package com.draratix.android.sdk

import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementListener
import com.draratix.android.sdk.placement.PlacementType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PlacementTest : StandInTest() {

    /** Records the listener's calls as "callback:placement". */
    class RecordingListener : PlacementListener {
        val calls = mutableListOf<String>()
        override fun onAdAvailable(placement: Placement) { calls.add("available:${placement.name}") }
        override fun onAdNotAvailable(placement: Placement) { calls.add("notAvailable:${placement.name}") }
        override fun onAdExpired(placement: Placement) { calls.add("expired:${placement.name}") }
        override fun onAdCleared(placement: Placement) { calls.add("cleared:${placement.name}") }
        override fun onAdStarted(placement: Placement) { calls.add("started:${placement.name}") }
        override fun onAdClosed(placement: Placement, finished: Boolean) { calls.add("closed:${placement.name}:$finished") }
        override fun onAdDisplayError(placement: Placement, error: DraraTixErrors) { calls.add("displayError:${placement.name}") }
    }

    @Test
    fun placementsAreThoseOfTheInitAnswerAndAnUnknownNameIsInvalid() {
        initialize()
        assertEquals(PlacementType.REWARDED, DraraTix.getPlacement("rewarded_vast").type)
        assertEquals(PlacementType.BANNER, DraraTix.getPlacement("banner_main").type)
        assertEquals(PlacementType.INTERSTITIAL, DraraTix.getPlacement("interstitial_mraid").type)
        val unknown = DraraTix.getPlacement("no_such_placement")
        assertEquals(PlacementType.INVALID, unknown.type)
        assertEquals("no_such_placement", unknown.name)
    }

    @Test
    fun loadingAFilledPlacementMakesItsAdAvailable() {
        initialize()
        val placement = DraraTix.getPlacement("rewarded_web")
        val listener = RecordingListener()
        placement.listener = listener
        assertFalse(placement.isAdAvailable())
        placement.loadAd()
        waitUntil { listener.calls.isNotEmpty() }
        assertEquals(listOf("available:rewarded_web"), listener.calls)
        assertTrue(placement.isAdAvailable())
    }

    @Test
    fun aNoFillPlacementHearsNoAdIsAvailable() {
        initialize()
        val placement = DraraTix.getPlacement("interstitial_nofill")
        val listener = RecordingListener()
        placement.listener = listener
        placement.loadAd()
        waitUntil { listener.calls.isNotEmpty() }
        assertEquals(listOf("notAvailable:interstitial_nofill"), listener.calls)
        assertFalse(placement.isAdAvailable())
    }

    @Test
    fun aBidResponseLoadsItsAdThroughTheCoreJs() {
        initialize()
        val placement = DraraTix.getPlacement("interstitial_nofill")
        val listener = RecordingListener()
        placement.listener = listener
        placement.loadAd("""{"ad": {"id": "bid-1", "type": "web", "catalog_frame_url": "${server.baseUrl()}/pages/web_ad.html"}}""")
        waitUntil { listener.calls.isNotEmpty() }
        assertEquals(listOf("available:interstitial_nofill"), listener.calls)
        assertTrue(server.requests("/sdk/ads").isEmpty())
    }

    @Test
    fun aLoadedAdExpires() {
        server.answerWith("/sdk/ads", "ads/expiring.json")
        initialize()
        val placement = DraraTix.getPlacement("rewarded_web")
        val listener = RecordingListener()
        placement.listener = listener
        placement.loadAd()
        waitUntil { listener.calls.size == 2 }
        assertEquals(listOf("available:rewarded_web", "expired:rewarded_web"), listener.calls)
        assertFalse(placement.isAdAvailable())
    }
}

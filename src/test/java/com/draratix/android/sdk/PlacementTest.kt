/*
 * Checks placements against the ad server: which placements initialization returns and their
 * types, and how loadAd reports fill, no fill, bid responses and expiry. Each test initializes
 * first and sets a RecordingListener before loading. It then runs the main looper through
 * waitUntil until the expected number of callbacks has arrived, and only then compares the whole
 * list of calls and isAdAvailable.
 */
package com.draratix.android.sdk

import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.placement.PlacementType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PlacementTest : StandInTest() {

    @Test
    fun placementsAreThoseOfTheInitAnswerAndAnUnknownNameIsInvalid() {
        initialize()
        assertEquals(PlacementType.REWARDED, DraraTix.getPlacement("rewarded_vast").type)
        assertEquals(PlacementType.BANNER, DraraTix.getPlacement("banner_main").type)
        assertEquals(PlacementType.INTERSTITIAL, DraraTix.getPlacement("interstitial_mraid").type)
        // A name the init answer lacks still yields a placement, of type INVALID, which keeps the
        // name it was asked for.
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
        // Before any load there is nothing to show.
        assertFalse(placement.isAdAvailable())
        placement.loadAd()
        waitUntil { listener.calls.isNotEmpty() }
        assertEquals(listOf("available"), listener.calls)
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
        assertEquals(listOf("notAvailable"), listener.calls)
        assertFalse(placement.isAdAvailable())
    }

    @Test
    fun aBidResponseLoadsItsAdThroughTheCoreJs() {
        initialize()
        val placement = DraraTix.getPlacement("interstitial_nofill")
        val listener = RecordingListener()
        placement.listener = listener
        // The bid response carries the ad itself, so even the no-fill placement becomes available
        // and no request reaches /sdk/ads.
        placement.loadAd("""{"ad": {"id": "bid-1", "type": "web", "catalog_frame_url": "${server.baseUrl()}/pages/web_ad.html"}}""")
        waitUntil { listener.calls.isNotEmpty() }
        assertEquals(listOf("available"), listener.calls)
        assertTrue(server.requests("/sdk/ads").isEmpty())
    }

    @Test
    fun aBidResponseWithoutAnAdMakesNoAdAvailable() {
        initialize()
        val placement = DraraTix.getPlacement("rewarded_web")
        val listener = RecordingListener()
        placement.listener = listener
        // Text that is not JSON and JSON without an "ad" object each give one notAvailable, hence
        // the wait for two calls.
        placement.loadAd("not json at all")
        placement.loadAd("""{"price": 1.5}""")
        waitUntil { listener.calls.size == 2 }
        assertEquals(listOf("notAvailable", "notAvailable"), listener.calls)
        assertFalse(placement.isAdAvailable())
    }

    @Test
    fun aLoadedAdExpires() {
        // The answer is swapped before initializing, so the load already gets the expiring ad,
        // which is heard as available and then expired.
        server.answerWith("/sdk/ads", "ads/expiring.json")
        initialize()
        val placement = DraraTix.getPlacement("rewarded_web")
        val listener = RecordingListener()
        placement.listener = listener
        placement.loadAd()
        waitUntil { listener.calls.size == 2 }
        assertEquals(listOf("available", "expired"), listener.calls)
        assertFalse(placement.isAdAvailable())
    }
}

/*
 * Exercises the ad cache end to end against the test server: loading the VAST placement downloads
 * its video into the files directory, and the tests check the journals written beside it, emptying
 * by a user change or by the helper, reloading of the cache state on a later start, and the retry
 * limit for a failing download. Each test calls initialize() before loadVastAd(), and the @Before
 * hook registers disk space first so the cache has room to write.
 */
package com.draratix.android.sdk

import android.os.Environment
import app.core.DefaultConfig
import jsbridge.AdJsInterface
import org.robolectric.Shadows.shadowOf
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.utility.DraraTixInternalHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.security.MessageDigest

class CacheTest : StandInTest() {

    private val videoUrl get() = "${server.baseUrl()}/media/video.mp4"
    /**
     * The expected cache name is the lowercase hex MD5 of the full video URL plus ".0"; it is a
     * getter because the server's base URL is read per test.
     */
    private val cachedVideo get() = File(context.filesDir, "draratix_cache/${md5(videoUrl)}.0")

    /**
     * Each digest byte becomes two lowercase hex digits via "%02x", so the name is 32 characters
     * long.
     */
    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Before
    fun deviceStorageAndPlayer() {
        // Robolectric reports the data directory as 100,000 blocks with 50,000 free and 50,000
        // available, so a free-space check before caching sees room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000)
    }

    private fun loadVastAd() {
        // The player shadow must know the cached path, with a 4000 ms duration and no preparation
        // delay, before the file is opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cachedVideo.path), ShadowMediaPlayer.MediaInfo(4000, 0))
        val placement = DraraTix.getPlacement("rewarded_vast")
        val listener = RecordingListener()
        placement.listener = listener
        placement.loadAd()
        // The wait lasts until the cache state, read through a suspend call, marks "vast-1" as
        // fully cached.
        waitUntil { runBlocking { DraraTixInternalHelper.getAdCacheState() }["vast-1"] == true }
        assertEquals(listOf("available"), listener.calls)
    }

    @Test
    fun aVastAdsVideoLandsInTheDiskCacheWithItsJournals() {
        initialize()
        loadVastAd()
        assertTrue(cachedVideo.length() > 0)
        assertTrue(File(context.filesDir, "draratix_cache_journal_internal_vast").readText().contains("vast-1"))
        val assetJournal = File(context.filesDir, "draratix_cache_journal_internal_asset")
        // The asset journal is polled because its completion flag may be written after the cache
        // state already reads true.
        waitUntil { assetJournal.readText().contains("\"CacheComplete\": true") }
        // The last cache date must be a UTC timestamp to whole seconds, with a trailing Z.
        assertTrue(Regex("\"LastCacheDate\": \"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ\"").containsMatchIn(assetJournal.readText()))
    }

    @Test
    fun anotherUserOrTheHelperEmptiesTheCache() {
        initialize()
        loadVastAd()
        // Initializing as another user is expected to drop both the cache state and the file on
        // disk.
        initialize("user-2")
        assertEquals(emptyMap<String, Boolean>(), runBlocking { DraraTixInternalHelper.getAdCacheState() })
        assertFalse(cachedVideo.exists())

        loadVastAd()
        DraraTixInternalHelper.clearCache()
        waitUntil { !cachedVideo.exists() }
    }

    @Test
    fun anAdsImagesAreCachedAndAnMraidAdIsPreloadedInAHiddenWebView() {
        initialize()
        DraraTix.getPlacement("rewarded_webtraffic").loadAd()
        // Images are stored differently from videos: in the cache directory, named by the URL's
        // String.hashCode in decimal, which may be negative.
        val icon = File(context.cacheDir, "${server.baseUrl()}/media/icon.png".hashCode().toString())
        waitUntil { icon.exists() }

        DraraTix.getPlacement("interstitial_mraid").loadAd()
        val mraidController = DefaultConfig.controller!!.applicationModule.mraidController
        waitUntil { mraidController.placementStates["interstitial_mraid"] != null }
        val preloaded = mraidController.placementStates.getValue("interstitial_mraid")
        assertFalse(preloaded.isLoaded)
        (shadowOf(preloaded.webViewContainer.webView).getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as AdJsInterface).pageReady()
        waitUntil { preloaded.isLoaded }
    }

    @Test
    fun theCacheStateIsReloadedFromItsJournalsOnTheNextStart() {
        initialize()
        loadVastAd()
        // The same user initializing again keeps the cache, unlike the user change above.
        initialize()
        assertEquals(mapOf("vast-1" to true), runBlocking { DraraTixInternalHelper.getAdCacheState() })
    }

    @Test
    fun aVideoThatFailsToDownloadIsRetriedTwiceThenLeftUncached() {
        server.answerWith("/vast/vast-1.json", "vast/vast-1-missing-video.json")
        initialize()
        DraraTix.getPlacement("rewarded_vast").loadAd()
        val journal = File(context.filesDir, "draratix_cache_journal_internal_asset")
        // A failure count of 3 means the first download plus two retries.
        waitUntil { journal.exists() && journal.readText().contains("\"media_download_failures\": 3") }
        val downloads = server.requests("/media/missing.mp4").size
        assertTrue(downloads >= 3)
        // After a pause the request count must not grow, so there is no fourth attempt, and the ad
        // stays listed but marked false.
        Thread.sleep(1000)
        assertEquals(downloads, server.requests("/media/missing.mp4").size)
        assertEquals(mapOf("vast-1" to false), runBlocking { DraraTixInternalHelper.getAdCacheState() })
    }
}

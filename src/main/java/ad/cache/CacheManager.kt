/*
 * Keeps two in-memory indexes: ad entries keyed by ad id, and media assets keyed by the MD5 hex of
 * their URL. Each index is persisted as a JSON journal through its own CacheJournalReader.
 * initialize must run first, from the main thread: it trims the disk store, loads both maps on the
 * background scope, then swaps them into memory. Most mutating methods update a ConcurrentHashMap
 * and then rewrite that whole journal on the IO-backed scope. Background work runs under a private
 * SupervisorJob, so evict(null) can cancel every child at once, while downloadJobs allows
 * cancelling one ad's job.
 */
package ad.cache

import android.content.Context
import app.ads.core.ByteToHexFormatter
import app.ads.core.CacheCoroutineScope
import app.ads.core.CacheJournalReader
import app.ads.core.JournalStore
import app.event.ErrorLogger
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.utility.HyprErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import ad.model.CachedMediaAsset
import ad.model.CachedVastAd
import network.RequestService
import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Implements AssetManager and is itself a CoroutineScope whose context is the private IO scope
 * built below, so coroutines launched on it become children of supervisorJob.
 */
class CacheManager(
    private val clientErrorController: ErrorLogger,
    internal val appContext: Context,
    private val networkController: RequestService,
    internal val diskLruCacheHelper: FileStore = DiskCache(appContext),
    internal val adCacheSerializer: CacheJournalReader = JournalStore("draratix_cache_journal_internal_vast", clientErrorController),
    internal val assetCacheSerializer: CacheJournalReader = JournalStore("draratix_cache_journal_internal_asset", clientErrorController),
    scope: CoroutineScope,
    private val assert: ThreadAssert,
    private val supervisorJob: Job = SupervisorJob()
) : AssetManager, CoroutineScope {

    companion object CacheKeyHelper {
        // Cache keys are the hex-encoded MD5 digest of the URL.
        fun hashKey(url: String): String {
            // The same URL always produces the same digest, so assetCacheMap keys and disk store
            // keys agree; MD5 always yields 16 bytes, and ByteToHexFormatter decides how each byte
            // is written.
            val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray(Charsets.UTF_8))
            return digest.joinToString("", transform = ByteToHexFormatter.instance)
        }
    }

    /**
     * Adding the new context replaces the caller's Job and dispatcher with supervisorJob and
     * Dispatchers.IO, so one failing child does not cancel its siblings.
     */
    private val scope: CoroutineScope = scope + scope.newCoroutineContext(supervisorJob + Dispatchers.IO)

    /**
     * Shares this manager's disk store and IO scope.
     */
    internal val cacheStore: CacheCoroutineScope = CacheCoroutineScope(appContext, clientErrorController, networkController, diskLruCacheHelper, scope)
    internal var listener: AssetDeleter? = null
    private val journalMutex = Mutex()
    /**
     * Keyed by ad id; evict(adId) cancels only the matching job and does not remove the entry.
     */
    internal val downloadJobs = ConcurrentHashMap<String, Job>()

    internal val adCacheMap: ConcurrentMap<String, CachedVastAd> = ConcurrentHashMap()

    /**
     * Keyed by hashKey(assetUrl), not by the raw URL.
     */
    internal val assetCacheMap: ConcurrentMap<String, CachedMediaAsset> = ConcurrentHashMap()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun setCallback(listener: AssetDeleter?) {
        this.listener = listener
    }

    /**
     * Order matters: the disk is trimmed before the journals are read, and the journals are fully
     * loaded before the live maps are replaced.
     */
    override suspend fun initialize() {
        diskLruCacheHelper.trim()
        // Loading ad cache.
        val updatedAdCache = withContext(scope.coroutineContext) { loadAdCache() }
        // Loading asset cache.
        val updatedAssetCache = withContext(scope.coroutineContext) { loadAssetCache() }
        // Once withContext returns, execution is back on the caller's context, so the caller must
        // be on the main thread.
        assert.runningOnMainThread()
        DraraTixLog.d("setCacheStateToMemory")
        adCacheMap.clear()
        adCacheMap.putAll(updatedAdCache)
        assetCacheMap.clear()
        assetCacheMap.putAll(updatedAssetCache)

        // Runs only after both maps hold the loaded state.
        withContext(Dispatchers.IO) { removeEmptyOffers() }
    }

    /**
     * Returns a read-only view, not a copy, so later writes to adCacheMap show through it.
     */
    override fun getAll(): Map<String, CachedVastAd> {
        assert.runningOnMainThread()
        return Collections.unmodifiableMap(adCacheMap)
    }

    /**
     * Yields one flag per ad: an ad with no mediaAssetUrl maps to false, and an ad whose asset
     * entry has cacheComplete true maps to true. getAll asserts the main thread, so this must run
     * there too.
     */
    override suspend fun getFlags(): Map<String, Boolean> {
        val allAds = getAll()
        val result = mutableMapOf<String, Boolean>()
        allAds.forEach { (placementId, vastAd) ->
            val mediaAssetUrl = vastAd.mediaAssetUrl
            val isCacheComplete = mediaAssetUrl?.let { url ->
                val mediaAsset = assetCacheMap[hashKey(url)] ?: CachedMediaAsset(url)
                mediaAsset.cacheComplete
            } ?: false
            result[placementId] = isCacheComplete
        }
        return result
    }

    /**
     * All child jobs are cancelled before the maps are emptied, and empty journals are written
     * before the journal files are deleted. The result is whatever the disk store's clearCache
     * returns.
     */
    override suspend fun clearCache(): Boolean = withContext(Dispatchers.IO) {
        DraraTixLog.d("clearCache")
        evict(null)
        adCacheMap.clear()
        assetCacheMap.clear()
        saveAdCacheJournal()
        saveAssetCacheJournal()

        val cacheNotEmpty = diskLruCacheHelper.clearCache()

        if (!adCacheSerializer.deleteJournal(appContext)) {
            DraraTixLog.e("Error deleting file in internal storage")
        }
        if (!assetCacheSerializer.deleteJournal(appContext)) {
            DraraTixLog.e("Error deleting file in internal storage")
        }

        cacheNotEmpty
    }

    /**
     * The disk file is deleted before the map entry, and the journal is rewritten last.
     */
    suspend fun removeAssetEntry(asset: CachedMediaAsset) {
        withContext(scope.coroutineContext) {
            clearAsset(asset.assetUrl)
            val hashedAssetUrl = hashKey(asset.assetUrl)
            assetCacheMap.remove(hashedAssetUrl)
            saveAssetCacheJournal()
        }
    }

    /**
     * Linear scan returning the first asset whose preloadedOffers contains adId; ConcurrentHashMap
     * has no defined iteration order, so which of several matches is returned is not fixed.
     * Returns null when nothing matches.
     */
    override fun findAsset(adId: String): CachedMediaAsset? {
        assetCacheMap.forEach {
            if (it.value.preloadedOffers.contains(adId)) return it.value
        }
        return null
    }

    /**
     * A missing URL yields a new CachedMediaAsset that is not put into the map.
     */
    override suspend fun loadAsset(url: String): CachedMediaAsset {
        return assetCacheMap[hashKey(url)] ?: CachedMediaAsset(url)
    }

    override suspend fun saveUrl(
        url: String,
        offerId: String,
    ): Unit =
        coroutineScope {
            // journalMutex serializes concurrent saveUrl calls, so each offer id is added and the
            // entry written one call at a time.
            journalMutex.withLock {
                withContext(Dispatchers.IO) {
                    val hashedAssetUrl = hashKey(url)
                    // If a racing call inserted first, putIfAbsent returns that existing object,
                    // so both offers land on the same asset.
                    val cachedMediaAsset = assetCacheMap[hashedAssetUrl] ?: CachedMediaAsset(url).let { newMediaAsset ->
                        assetCacheMap.putIfAbsent(hashedAssetUrl, newMediaAsset) ?: newMediaAsset
                    }

                    cachedMediaAsset.preloadedOffers.add(offerId)

                    withContext(scope.coroutineContext) { putAssetEntry(cachedMediaAsset) }
                }
            }
        }

    /**
     * Replaces any existing entry for the URL outright, keeping none of its offers.
     */
    override suspend fun saveAsset(
        url: String,
        asset: CachedMediaAsset,
    ) {
        withContext(Dispatchers.IO) {
            assetCacheMap[hashKey(url)] = asset
            saveAssetCacheJournal()
        }
    }

    /**
     * Must be called on the main thread; saveAdCacheJournal then moves the write onto the IO
     * scope.
     */
    override suspend fun putEntry(adId: String, vastAd: CachedVastAd) {
        assert.runningOnMainThread()
        adCacheMap[adId] = vastAd
        saveAdCacheJournal()
        val json =
            JSONObject()
                .put("url", vastAd.url)
                .put("identifier", vastAd.adId)
                .put("last_parse_date", vastAd.lastParseDate)
                .put("tag_parse_failures", vastAd.tagParseFailures)
                .put("tag_download_failures", vastAd.tagDownloadFailures)
                .put("vastJSONString", vastAd.vastJsonData)
                .putOpt("mediaAssetURL", vastAd.mediaAssetUrl)

        withContext(Dispatchers.Main) { dispatchOfferIdentifier(json.toString()) }
    }

    /**
     * A miss returns a new CachedVastAd that is not stored; it persists only after putEntry is
     * called.
     */
    override fun getEntry(adId: String): CachedVastAd {
        return adCacheMap[adId] ?: CachedVastAd(adId, this)
    }

    /**
     * Only marks the asset incomplete; the entry and file stay, and an unknown URL does nothing.
     */
    override suspend fun removeAsset(url: String) {
        assetCacheMap[hashKey(url)]?.let {
            it.cacheComplete = false
            saveAssetCacheJournal()
        }
    }

    /**
     * The entry leaves the map before removeAdEntry runs, and both journals are rewritten
     * afterwards.
     */
    override suspend fun remove(adId: String) {
        withContext(Dispatchers.IO) {
            DraraTixLog.d("remove ad with id $adId")
            adCacheMap.remove(adId)
            withContext(scope.coroutineContext) { removeAdEntry(adId) }
            saveAssetCacheJournal()
            saveAdCacheJournal()
        }
    }

    /**
     * Returns null when the key is absent, when getPath returns null, or when either call throws.
     */
    override suspend fun resolvePath(url: String, context: Context): String? = withContext(scope.coroutineContext) {
        val key = hashKey(url)
        try {
            if (!diskLruCacheHelper.exists(key)) return@withContext null
            diskLruCacheHelper.getPath(key, context) ?: return@withContext null
        } catch (e: Exception) {
            return@withContext null
        }
    }

    override suspend fun clearAsset(url: String) {
        withContext(scope.coroutineContext) {
            val hashedAssetUrl = hashKey(url)
            withContext(scope.coroutineContext) { deleteAsset(hashedAssetUrl) }
        }
    }

    /**
     * A null id cancels every child of supervisorJob, including jobs not tracked in downloadJobs.
     */
    override suspend fun evict(adId: String?) {
        if (adId == null) {
            DraraTixLog.d("cancelDownloads()")
            DraraTixLog.d("Jobs being cancelled:")
            supervisorJob.children.forEach { job ->
                DraraTixLog.d(job.toString())
            }
            supervisorJob.cancelChildren()
        } else {
            downloadJobs[adId]?.cancel()
        }
    }

    /**
     * Rewrites the whole journal on every call; each value is stored as its toJsonString() text,
     * not as a nested object.
     */
    internal suspend fun saveAdCacheJournal() {
        withContext(scope.coroutineContext) {
            val json = JSONObject()
            for ((key, value) in adCacheMap) {
                json.put(key, value.toJsonString())
            }
            val data = json.toString()
            // Holds because scope dispatches on Dispatchers.IO.
            assert.runningOnBackgroundThread()
            if (adCacheSerializer.writeJournal(appContext, data)) {
                DraraTixLog.d("Cache Journal saved to file")
            } else {
                val errorMessage = "There was an error saving the Ad cache journal"
                DraraTixLog.e(errorMessage)
                clientErrorController.logMessage(
                    HyprErrorType.HYPRErrorTypeCacheJournal,
                    errorMessage,
                    4
                )
            }
        }
    }

    /**
     * Each entry maps the hashed URL to an object with size, failure count, cache date, completion
     * flag, URL and offers.
     */
    internal suspend fun saveAssetCacheJournal() = withContext(scope.coroutineContext) {
        val json = JSONObject()
        for ((key, value) in assetCacheMap) {
            val jMedia = JSONObject()
                .put("Length", value.assetSize)
                .put("media_download_failures", value.mediaDownloadFailures)
                .put("LastCacheDate", value.lastCacheDate)
                .put("CacheComplete", value.cacheComplete)
                .put("mediaAssetURL", value.assetUrl)
                .put("PreloadedOffers", JSONObject.wrap(value.preloadedOffers))
            json.put(key, jMedia)
        }

        // Indented by two spaces; this text is also logged below.
        val data = json.toString(2)
        DraraTixLog.d(
            """writing the following to asset cache
        |$data
      """.trimMargin(),
        )

        if (assetCacheSerializer.writeJournal(appContext, data)) {
            DraraTixLog.d("Cache Journal saved to file")
        } else {
            val errorMessage = "There was an error saving the Asset cache journal"
            DraraTixLog.e(errorMessage)
            clientErrorController.logMessage(
                HyprErrorType.HYPRErrorTypeCacheJournal,
                errorMessage,
                4
            )
        }
        // Makes the function return Unit instead of the value of the if/else.
        Unit
    }

    /**
     * Closes only the disk store; coroutine jobs are left running.
     */
    override fun close() {
        diskLruCacheHelper.close()
    }
}

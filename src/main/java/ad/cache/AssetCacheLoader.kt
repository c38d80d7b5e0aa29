/*
 * Rebuilds the in-memory map of cached media assets from the asset journal, keyed by journal key,
 * and clears the disk cache when it holds data but the journal yields no entries.
 */
package ad.cache

import ad.model.CachedMediaAsset
import app.ads.core.getStringOrNull
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONObject

internal suspend fun CacheManager.loadAssetCache(): MutableMap<String, CachedMediaAsset> {
    DraraTixLog.d("loadAssetCacheMap")
    val journal = assetCacheSerializer.readJournal(appContext)
    DraraTixLog.d("populateAssetCacheJournal: $journal")
    val cache =
        journal.keys().asSequence().associateWith { key ->
            val entryString = journal.getString(key)
            val entryJson = JSONObject(entryString)
            try {
                // Only the asset URL is required here; if it is missing, the call throws and the
                // key maps to a placeholder asset instead.
                CachedMediaAsset(entryJson.getString("mediaAssetURL")).apply {
                    // The opt readers fill in defaults, so an entry without Length, failure count
                    // or CacheComplete loads as size 0, zero failures and incomplete.
                    assetSize = entryJson.optLong("Length")
                    mediaDownloadFailures = entryJson.optInt("media_download_failures")
                    lastCacheDate = entryJson.getStringOrNull("LastCacheDate")
                    cacheComplete = entryJson.optBoolean("CacheComplete")
                    // Offer identifiers are appended to preloadedOffers in array order; if the
                    // array is absent, the list is left unchanged.
                    entryJson.optJSONArray("PreloadedOffers")?.let { offers ->
                        for (i in 0 until offers.length()) {
                            preloadedOffers.add(offers.getString(i))
                        }
                    }
                }
            } catch (_: Exception) {
                CachedMediaAsset("JSON deserialization error")
            }
        }
    val mutableCache = cache.toMutableMap()
    // The disk cache holds data, but no journal entry could be loaded
    if (diskLruCacheHelper.getTotalSize() > 0 && mutableCache.isEmpty()) {
        DraraTixLog.e("Error loading asset cache state from disk. Clearing cache.")
        diskLruCacheHelper.clearCache()
        mutableCache.clear()
    }
    return mutableCache
}

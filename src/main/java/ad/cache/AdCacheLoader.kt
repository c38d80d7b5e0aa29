/*
 * Rebuilds the in-memory map of cached VAST ads from the saved journal, keyed by journal key, and
 * wipes the disk cache when it holds data but the journal yields no entries.
 */
package ad.cache

import ad.model.CachedVastAd
import app.ads.core.getStringOrNull
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONObject

internal suspend fun CacheManager.loadAdCache(): MutableMap<String, CachedVastAd> {
    val journal = adCacheSerializer.readJournal(appContext)
    DraraTixLog.d("populateAdCacheJournal: $journal")
    val cache =
        journal.keys().asSequence().associateWith { key ->
            val entryString = journal.getString(key)
            val entryJson = JSONObject(entryString)
            try {
                // A missing or mistyped field throws here and falls to the catch, so that key
                // still maps to a placeholder ad instead of being dropped.
                CachedVastAd(
                    entryJson.getString("identifier"),
                    this
                ).apply {
                    url = entryJson.getString("url")
                    lastParseDate = entryJson.getStringOrNull("last_parse_date")
                    tagParseFailures = entryJson.getInt("tag_parse_failures")
                    tagDownloadFailures = entryJson.getInt("tag_download_failures")
                    vastJsonData = entryJson.getStringOrNull("vastJSONString")
                    mediaAssetUrl = entryJson.getStringOrNull("mediaAssetURL")
                }
            } catch (_: Exception) {
                CachedVastAd("JSON deserialization error", this)
            }
        }
    val mutableCache = cache.toMutableMap()
    // The disk cache holds data, but no journal entry could be loaded
    if (diskLruCacheHelper.getTotalSize() > 0 && mutableCache.isEmpty()) {
        DraraTixLog.e("Error loading ad cache state from disk. Clearing cache.")
        diskLruCacheHelper.clearCache()
        mutableCache.clear()
    }
    return mutableCache
}

/*
 * Applies the outcome of a video download to its cached asset entry, updating failure counts,
 * completion state and the saved journal, and tells the caller whether to retry.
 */
package ad.cache

import ad.model.CachedMediaAsset
import app.ads.core.VideoCacheResult
import com.draratix.android.sdk.utility.DraraTixLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns true only for a failure while the failure count is at most two; every other path,
 * including a caught IllegalStateException, returns false.
 */
internal suspend fun CacheManager.handleVideoCacheResult(
    result: VideoCacheResult,
    entry: CachedMediaAsset
): Boolean {
    try {
        when (result) {
            is VideoCacheResult.VideoCacheFailure -> {
                DraraTixLog.w("Error caching video for url: ${entry.assetUrl}")
                entry.mediaDownloadFailures++
                if (result.shouldClearAsset) {
                    clearAsset(entry.assetUrl)
                    saveAssetCacheJournal()
                }
                // Retry the download while it has failed at most twice
                if (entry.mediaDownloadFailures <= 2) {
                    return true
                } else {
                    saveAssetCacheJournal()
                }
            }

            is VideoCacheResult.VideoCacheSuccess -> {
                if (result.isPlayable) {
                    DraraTixLog.d("Video successfully cached for url: ${entry.assetUrl}")
                    entry.assetSize = result.size
                    // Stamps the completion time in UTC with a literal Z suffix, using a US locale
                    // so the digits stay ASCII.
                    val sdf = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss\'Z\'", Locale.US)
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    entry.lastCacheDate = sdf.format(Date())
                    entry.mediaDownloadFailures = 0
                    entry.cacheComplete = true
                } else {
                    DraraTixLog.d("Video is not playable for url: ${entry.assetUrl}")
                    clearAsset(entry.assetUrl)
                    // An unplayable file is removed and counted as a failure, but this path never
                    // asks for a retry.
                    entry.mediaDownloadFailures++
                }
                // Both success branches save the entry on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    saveAsset(entry.assetUrl, entry)
                }
            }

            else -> {
            }
        }
    } catch (e: IllegalStateException) {
        DraraTixLog.e("Exception while putting video to disk", e)
    }
    return false
}

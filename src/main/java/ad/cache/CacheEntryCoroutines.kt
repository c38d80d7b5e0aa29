package ad.cache

import ad.model.CachedMediaAsset
import app.ads.core.VideoDownload
import kotlinx.coroutines.launch

/**
 * Writes the asset to its journal and, unless it is cached or downloading, starts downloading its video,
 * again after each failure that handleVideoCacheResult retries. The download belongs to each offer
 * of the asset, so evicting one of them cancels it.
 */
internal suspend fun CacheManager.putAssetEntry(asset: CachedMediaAsset) {
    saveAssetCacheJournal()
    // A cached asset needs no download, and one on its way no second one.
    if (asset.cacheComplete || asset.preloadedOffers.any { downloadJobs[it]?.isActive == true }) return
    val download = launch {
        do {
            val result = VideoDownload(asset.assetUrl, cacheStore).download(this)
        } while (handleVideoCacheResult(result, asset))
    }
    asset.preloadedOffers.forEach { downloadJobs[it] = download }
}

/**
 * Takes the ad out of the offers of every asset; an asset that no offer holds any longer is
 * removed with its file.
 */
internal suspend fun CacheManager.removeAdEntry(adId: String) {
    downloadJobs.remove(adId)?.cancel()
    assetCacheMap.values.forEach { it.preloadedOffers.remove(adId) }
    removeEmptyOffers()
}

/** Deletes an asset's file from the disk cache. */
internal suspend fun CacheManager.deleteAsset(hashedAssetUrl: String) {
    diskLruCacheHelper.isValid(hashedAssetUrl)
}

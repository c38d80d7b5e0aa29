/*
 * Removes every cached asset whose preloaded offer list is empty.
 */
package ad.cache

internal suspend fun CacheManager.removeEmptyOffers() {
    assetCacheMap.values
        .filter { it.preloadedOffers.isEmpty() }
        .forEach { removeAssetEntry(it) }
}

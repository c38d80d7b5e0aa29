/*
 * Passes an offer identifier to the listener for deletion, if one is set.
 */
package ad.cache

internal suspend fun CacheManager.dispatchOfferIdentifier(offerIdentifier: String) {
    val oidListener = listener ?: return
    oidListener.delete(offerIdentifier)
}

/*
 * Runs as the second cache setup step, between the id check and saving the ids, and uses the same
 * preferences file as both.
 */
package app.core

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Clears the cache when the saved VAST cache version differs from the current one (3),
 * then saves the current version.
 */
internal class VastCacheVersionCoroutine(private val session: DraraTixController) {
    suspend fun execute() {
        val prefs = session.applicationModule.applicationContext.getSharedPreferences(
            "draratix_prefs_internal", Context.MODE_PRIVATE
        )
        // A missing entry reads as 0, so a first run clears the cache unless the current version
        // is also 0.
        val oldVastCacheVersion = prefs.getInt("vast_cache_version", 0)
        DraraTixLog.d("Saved DRARATIX_VAST_CACHE_VERSION: $oldVastCacheVersion")
        DraraTixLog.d("Current DRARATIX_VAST_CACHE_VERSION: ${DraraTixController.DRARATIX_VAST_CACHE_VERSION}")

        if (oldVastCacheVersion != DraraTixController.DRARATIX_VAST_CACHE_VERSION) {
            session.applicationModule.cacheController.clearCache()
            // The version is saved only after clearCache returns; if that call throws, the old
            // value stays and the clear runs again next time.
            prefs.edit().putInt(
                "vast_cache_version",
                DraraTixController.DRARATIX_VAST_CACHE_VERSION
            ).apply()
        }
    }
}

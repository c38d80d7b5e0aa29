package app.core

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Clears the cache when the saved distributor id or user id differs from the given ones,
 * then saves the given ids.
 */
internal class DistributorIdCheckCoroutine(
    private val session: DraraTixController,
    private val distributorId: String,
    private val userId: String,
) {
    suspend fun execute() {
        val prefs = session.applicationModule.applicationContext.getSharedPreferences(
            "draratix_prefs_internal", Context.MODE_PRIVATE
        )
        val oldDistributorId = prefs.getString("distributor_id", null)
        val oldUserId = prefs.getString("user_id", null)

        // On a first run nothing is saved, so null differs from any given id and this branch runs.
        if (distributorId != oldDistributorId || userId != oldUserId) {
            DraraTixLog.d("Clearing cache because distributor id or user id was changed.")
            session.applicationModule.cacheController.clearCache()
            // Ids are saved only after the cache is cleared. If that call throws, the old ids stay
            // and the branch runs again next time.
            prefs.edit().putString("distributor_id", distributorId)
                .putString("user_id", userId).apply()
        }
    }
}

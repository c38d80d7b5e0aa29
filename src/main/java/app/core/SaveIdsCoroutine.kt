/*
 * Writes the given distributor id and user id to the private preferences file whatever was stored
 * before; apply updates memory at once and writes to disk in the background.
 */
package app.core

import android.content.Context

internal class SaveIdsCoroutine(
    private val session: DraraTixController,
    private val distributorId: String,
    private val userId: String,
) {
    fun execute() {
        session.applicationModule.applicationContext.getSharedPreferences(
            "draratix_prefs_internal",
            Context.MODE_PRIVATE
        ).edit()
            .putString("distributor_id", distributorId)
            .putString("user_id", userId)
            .apply()
    }
}

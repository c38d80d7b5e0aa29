package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sets up the cache, then runs three steps one after another on the IO dispatcher:
 *   1. [DistributorIdCheckCoroutine]
 *   2. [VastCacheVersionCoroutine]
 *   3. [SaveIdsCoroutine]
 */
internal class CacheSetupCoroutine(private val session: DraraTixController) {
    suspend fun execute() {
        // Runs on the caller's dispatcher, before any of the IO steps below.
        session.applicationModule.cacheController.initialize()

        // Read once for step 1. Step 3 reads applicationModule again.
        val appId = session.applicationModule.distributorId
        val userId = session.applicationModule.userId

        // 1. distributor id and user id check
        withContext(Dispatchers.IO) {
             // Each withContext suspends until its block returns, so the steps never overlap.
             DistributorIdCheckCoroutine(session, appId, userId).execute()
        }

        // 2. VAST cache version check
        withContext(Dispatchers.IO) {
             VastCacheVersionCoroutine(session).execute()
        }

        // 3. saving the current ids
        withContext(Dispatchers.IO) {
            // Saves the ids even when step 1 found no change.
            SaveIdsCoroutine(
                session,
                session.applicationModule.distributorId,
                session.applicationModule.userId
            ).execute()
        }
    }
}

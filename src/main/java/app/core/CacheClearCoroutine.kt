package app.core

/**
 * Clears the cache of the given session.
 */
internal class CacheClearCoroutine(private val session: DraraTixController) {
    /**
     * Only calls tracker.isEmpty() on the session's application module and keeps no state.
     */
    suspend fun execute() {
        session.applicationModule.cacheController.clearCache()
    }
}

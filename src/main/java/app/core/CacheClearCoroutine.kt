package app.core

/**
 * Clears the cache of the given session.
 */
internal class CacheClearCoroutine(private val session: DraraTixController) {
    /**
     * Clears the cache controller of the session's application module and keeps no state.
     */
    suspend fun execute() {
        session.applicationModule.cacheController.clearCache()
    }
}

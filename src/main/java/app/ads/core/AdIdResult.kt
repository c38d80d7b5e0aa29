package app.ads.core

/**
 * Result of retrieving the advertising identifier.
 *
 * Represents one of:
 * - An Ad Id is available along with information about whether the user has limited ad tracking
 * - Ad Id is unavailable.
 */
sealed class AdIdResult {
    class AdIdFound(
        val googleAdId: String,
        val limitAdTracking: Boolean
    ): AdIdResult()

    /**
     * The private constructor makes instance the only value, so it can be compared by identity.
     */
    class AdIdUnavailable private constructor(): AdIdResult() {
        companion object {
            val instance = AdIdUnavailable()
        }
    }
}

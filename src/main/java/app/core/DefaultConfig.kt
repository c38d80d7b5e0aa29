package app.core

internal object DefaultConfig {

    @JvmField
    val DEFAULT = DraraTixSdk()

    /**
     * Returns the same instance on every call.
     */
    @JvmStatic
    fun getDefault(): DraraTixSdk {
        return DEFAULT
    }

    /**
     * The current session's controller, null before initialization.
     */
    val controller: DraraTixController?
        get() = DEFAULT.core

    /**
     * For each cached VAST ad, whether its media is cached completely.
     */
    suspend fun adCacheState(): Map<String, Boolean> = DEFAULT.adCacheState()
}

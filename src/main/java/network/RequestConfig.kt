package network

/**
 * How one request is made: timeouts in milliseconds, and headers added to it (none when null).
 */
class RequestConfig(
    val followRedirect: Boolean = true,
    val readTimeout: Int = 30_000,
    val connectionTimeout: Int = 30_000,
    val headers: Map<String, String>? = null
)

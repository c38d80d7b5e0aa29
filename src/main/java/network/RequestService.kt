package network

import java.io.InputStream

/**
 * Each call suspends until the response is read; the result is a Success with the body or a
 * Failure with the status code and message.
 */
interface RequestService {

    /**
     * Its default config carries a JSON Content-Type header.
     */
    suspend fun send(
        url: String,
        body: String,
        requestConfig: RequestConfig = RequestConfig(headers = mapOf("Content-Type" to "application/json"))
    ): HttpResult<String>

    /**
     * Same default as send, so post and send build identical configs when the caller omits one.
     */
    suspend fun post(
        url: String,
        body: String,
        requestConfig: RequestConfig = RequestConfig(headers = mapOf("Content-Type" to "application/json"))
    ): HttpResult<String>

    /**
     * Unlike send and post, the default passes null headers instead of a JSON Content-Type.
     */
    suspend fun fetch(url: String, requestConfig: RequestConfig = RequestConfig()): HttpResult<String>

    /**
     * T is whatever onStreamCallback produces from the InputStream. body may be null, for example
     * with GET, the default method.
     */
    suspend fun <T> downloadStream(
        url: String,
        body: String? = null,
        method: String = "GET",
        requestConfig: RequestConfig = RequestConfig(),
        onStreamCallback: suspend (InputStream) -> T
    ): HttpResult<T>
}

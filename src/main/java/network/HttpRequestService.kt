/*
 * Sends HTTP requests through HttpURLConnection and turns each response into an HttpResult. send,
 * post and fetch all delegate to downloadStream with a callback that reads the body as text.
 * downloadStream opens the connection, applies the RequestConfig, writes any body, then reads the
 * status code. A 2xx code gives a Success holding the callback's value, any other code gives a
 * Failure, and an IOException gives a Failure with code 0.
 */
package network

import app.text.readText
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * [RequestService] on HttpURLConnection. A connection that can't be made gives a Failure with
 * code 0. A Success's contentLength holds the response's length in bytes, -1 when the server gives
 * none.
 */
internal class HttpRequestService(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : RequestService {

    override suspend fun send(url: String, body: String, requestConfig: RequestConfig) =
        downloadStream(url, body, "POST", requestConfig) { it.readText() }

    override suspend fun post(url: String, body: String, requestConfig: RequestConfig) =
        downloadStream(url, body, "POST", requestConfig) { it.readText() }

    override suspend fun fetch(url: String, requestConfig: RequestConfig) =
        downloadStream(url, null, "GET", requestConfig) { it.readText() }

    /**
     * Runs on ioDispatcher, so the blocking connection work stays off the caller's dispatcher.
     */
    override suspend fun <T> downloadStream(
        url: String,
        body: String?,
        method: String,
        requestConfig: RequestConfig,
        onStreamCallback: suspend (InputStream) -> T
    ): HttpResult<T> = withContext(ioDispatcher) {
        val connection = try {
            URL(url).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            // MalformedURLException is an IOException, so a bad url ends here, before any
            // connection exists to disconnect.
            return@withContext HttpResult.Failure<T>(0, e.message ?: "Invalid url $url")
        }
        try {
            connection.requestMethod = method
            connection.instanceFollowRedirects = requestConfig.followRedirect
            connection.readTimeout = requestConfig.readTimeout
            connection.connectTimeout = requestConfig.connectionTimeout
            requestConfig.headers?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (body != null) {
                connection.doOutput = true
                // doOutput must be set before outputStream is taken; toByteArray encodes the body
                // as UTF-8.
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            if (code in 200..299) {
                // The callback runs before finally disconnects, so it must read all it needs
                // before it returns.
                HttpResult.Success(code, onStreamCallback(connection.inputStream), connection.headerFields, connection.contentLengthLong)
            } else {
                val error = connection.errorStream?.use { it.readText() }
                // Falls back from the error body to the status message, then to text such as "HTTP
                // 404".
                HttpResult.Failure(code, error ?: connection.responseMessage ?: "HTTP $code")
            }
        } catch (e: IOException) {
            // Only IOException is mapped here; any other exception, including one thrown by the
            // callback, propagates after disconnect.
            HttpResult.Failure(0, e.message ?: e.toString())
        } finally {
            connection.disconnect()
        }
    }
}

/*
 * Wraps an HTTP outcome as either a success with body, headers and length or a failure with a
 * message, both exposing the status code.
 */
package network

sealed class HttpResult<T> {
    abstract fun statusCode(): Int
    /**
     * Only 2xx codes count, whatever the subclass: 204 passes, while 199 and 304 do not.
     */
    fun isSuccess(): Boolean = statusCode() in 200..299

    class Success<T>(val statusCode: Int, val body: T, val headers: Map<String, List<String>>, val contentLength: Long) : HttpResult<T>() {
        override fun statusCode(): Int = statusCode
    }

    class Failure<T>(val statusCode: Int, val errorMessage: String) : HttpResult<T>() {
        override fun statusCode(): Int = statusCode
    }
}

/*
 * Success holds a value; Failure holds a message, a code defaulting to 0 and an optional cause,
 * and logs itself on construction.
 */
package app.ads.core

import com.draratix.android.sdk.utility.DraraTixLog

sealed class OperationResult<out T> {
    class Success<out T>(val value: T) : OperationResult<T>()

    class Failure(
        val message: String,
        val code: Int = 0,
        val cause: Throwable? = null
    ) : OperationResult<Nothing>() {
        init {
            DraraTixLog.d("Failure( code = $code, message = $message )")
        }
    }
}

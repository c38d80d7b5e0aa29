/*
 * Downloads an image URL through the cache's network controller and decodes the response stream
 * into a bitmap, retrying failed attempts.
 */
package app.ads.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.draratix.android.sdk.utility.DraraTixLog
import network.HttpResult

class BitmapFetcher(
    val url: String,
    val repository: ImageCache,
) {
    suspend fun fetchBitmap(): Bitmap? {
        DraraTixLog.d("---fetchBitmap($url)")
        var bitmap: Bitmap? = null
        // With maxConcurrent 3 the loop runs at most three times; the decrement happens before the
        // test, so 1 or less still allows one attempt.
        var retryCount = repository.maxConcurrent

        // Retry the download until a bitmap is decoded or the attempts run out
        do {
            val result = repository.networkController.downloadStream(url) { response ->
                response.use { BitmapFactory.decodeStream(it) }
            }
            // A successful response can still decode to null, which also triggers another attempt.
            if (result is HttpResult.Success && result.isSuccess()) {
                bitmap = result.body
            } else {
                DraraTixLog.e("error fetching bitmap $url")
            }
        } while (--retryCount > 0 && bitmap == null)

        return bitmap
    }
}

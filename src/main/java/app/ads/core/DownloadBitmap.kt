/*
 * Fetches a bitmap on the IO dispatcher, writes it into the image cache and wraps the outcome in
 * an OperationResult. The location stays in the cache's pendingDownloads while this runs.
 */
package app.ads.core

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun downloadBitmap(imageCache: ImageCache, location: String): OperationResult<Bitmap> {
    imageCache.pendingDownloads.add(location)
    // Download the image.
    var newBitmap: Bitmap? = withContext(Dispatchers.IO) {
        BitmapFetcher(location, imageCache).fetchBitmap()
    }
    // Cache the image.
    newBitmap?.let {
        withContext(Dispatchers.IO) {
            BitmapCacheWriter(imageCache, location, it).write()
        }
    }
    imageCache.pendingDownloads.remove(location)
    // A null fetch gives Failure with code 0 and no cause.
    return if (newBitmap != null) OperationResult.Success(newBitmap)
    else OperationResult.Failure("Failed to download and cache image", 0, null)
}

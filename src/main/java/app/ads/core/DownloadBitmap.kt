package app.ads.core

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun downloadBitmap(imageCache: ImageCache, location: String): OperationResult<Bitmap> {
    imageCache.pendingDownloads.add(location)
    // Download the image.
    var newBitmap: Bitmap? = withContext(Dispatchers.IO) {
        fetchBitmap(location, imageCache)
    }
    // Cache the image.
    newBitmap?.let {
        withContext(Dispatchers.IO) {
            storeBitmap(imageCache, location, it)
        }
    }
    imageCache.pendingDownloads.remove(location)
    return if (newBitmap != null) OperationResult.Success(newBitmap)
    else OperationResult.Failure("Failed to download and cache image", 0, null)
}

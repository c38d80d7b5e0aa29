package app.ads.core

import android.graphics.Bitmap

/**
 * Caches the images of ads in memory and on disk.
 */
interface ImageCacheManager {
    /** The image at the URL, from the cache or else downloaded. */
    suspend fun loadImage(url: String): OperationResult<Bitmap>

    /** Downloads and caches the image at the URL unless it is cached or on its way. */
    suspend fun downloadAndCacheImage(url: String)
}

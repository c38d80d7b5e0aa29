package app.ads.core

import android.content.Context
import android.graphics.Bitmap
import com.draratix.android.sdk.utility.DraraTixLog
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.RequestService

/**
 * This class is used for downloading images.
 *
 * @param context the context.
 * @param networkController the network controller.
 * @param memoryCache a map to be able to cache images in memory. The default is a ConcurrentHashMap.
 * @param maxConcurrent the default is 3.
 */
class ImageCache(
    val context: Context,
    val networkController: RequestService,
    val memoryCache: MutableMap<String, SoftReference<Bitmap>> = ConcurrentHashMap(),
    val maxConcurrent: Int = 3
) : ImageCacheManager {
    /**
     * prefetch returns early for any URL found in this set, so a URL listed here is not downloaded
     * again by prefetch.
     */
    val pendingDownloads: MutableSet<String> = HashSet()

    /**
     * This fetches a bitmap.
     * If the bitmap has already been cached it returns the cached bitmap, otherwise it downloads the bitmap.
     * @param url the url of the image to fetch.
     * @return an operation result object either containing the bitmap or an error message.
     */
    override suspend fun loadImage(url: String): OperationResult<Bitmap> {
        // The cache lookup and any download run on the IO dispatcher, not on the caller's thread.
        return withContext(Dispatchers.IO) {
            DraraTixLog.d("fetching [$url]")

            if (CacheExistenceCheck(this@ImageCache, url).exists()) {
                val cachedBitmap = CachedBitmapLoader(this@ImageCache, url).loadCachedBitmap()
                // An entry that exists but yields a null bitmap becomes a Failure with code 0
                // rather than a fresh download.
                if (cachedBitmap == null) {
                    OperationResult.Failure("Failed to retrieve image from cache", 0, null)
                } else {
                    OperationResult.Success(cachedBitmap)
                }
            } else {
                downloadBitmap(this@ImageCache, url)
            }
        }
    }

    /**
     * This prefetches a bitmap by downloading it, unless it is already being downloaded or cached.
     * @param url the url of the image to fetch.
     */
    override suspend fun downloadAndCacheImage(url: String) {
        withContext(Dispatchers.IO) {
            // The in-progress check comes before the cache check, so a pending URL is skipped
            // without touching the cache.
            if (pendingDownloads.contains(url)) {
                DraraTixLog.d("Image $url download already in progress")
                return@withContext
            }

            if (CacheExistenceCheck(this@ImageCache, url).exists()) {
                DraraTixLog.d("Image $url already cached")
            } else {
                downloadBitmap(this@ImageCache, url)
            }
        }
    }
}

/*
 * Loads a cached bitmap for a key, preferring the weakly referenced in-memory copy and otherwise
 * decoding the resolved cache file on the IO dispatcher.
 */
package app.ads.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CachedBitmapLoader(
    private val repository: ImageCache,
    private val key: String,
) {
    suspend fun loadCachedBitmap(): Bitmap? {
        val weakReferenceBitmap = repository.memoryCache.get(key)
        // A cleared weak reference gives null here and falls through to the disk read.
        val localBitmap = weakReferenceBitmap?.get()

        return if (localBitmap != null) {
            localBitmap
        } else {
            withContext(Dispatchers.IO) {
                val file = withContext(Dispatchers.IO) { CacheFileResolver(repository, key).resolve() /* get file */ }
                BitmapFactory.decodeFile(file.absolutePath)
            }
        }
    }
}

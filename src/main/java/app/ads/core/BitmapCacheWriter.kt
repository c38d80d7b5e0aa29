package app.ads.core

import android.graphics.Bitmap
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.lang.ref.SoftReference

/**
 * Writes Bitmaps to disk & soft reference.
 *
 * @property key the key the bitmap is stored under.
 * @property bitmap to be saved.
 */
class BitmapCacheWriter(
    private val owner: ImageCache,
    private val key: String,
    private val bitmap: Bitmap
) {

    /**
     * Place bitmap in memory cache and write to file.
     */
    suspend fun write() {
        // Put in soft memory cache
            owner.memoryCache.put(key, SoftReference(bitmap))
            // The file name is key.hashCode(), the same naming CacheFileResolver uses, so the file
            // can be found later.
            try {
                // write the image to a file
                val readStream =
                    File(owner.context.cacheDir, key.hashCode().toString())
                        .outputStream()
                BufferedOutputStream(readStream, 65535).use {
                    // PNG is lossless, so Android ignores the quality argument of 0.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, it)
                    it.flush()
                }
            } catch (e: IOException) {
                // A failed disk write is only logged; the soft memory cache entry put above
                // remains.
                DraraTixLog.e("Exception storing the image $key to disk", e)
            }
    }

}

package app.ads.core

import java.io.File

/**
 * Resolves cache file by hash of key
 *
 * @property key the key whose hash names the file
 */
class CacheFileResolver(
    private val owner: ImageCache,
    private val key: String
) {

    /**
     * Get file from cache dir by hash key
     *
     * @return File
     */
    suspend fun resolve() =
        File(owner.context.cacheDir, key.hashCode().toString())

}

/*
 * Reports whether a key is cached by checking the in-memory cache first and only then resolving
 * the cache file on the IO dispatcher.
 */
package app.ads.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheExistenceCheck(
    val repository: ImageCache,
    private val key: String,
) {
    suspend fun exists(): Boolean {
        var exists = true

        if (!repository.memoryCache.containsKey(key)) {
            val file = withContext(Dispatchers.IO) { CacheFileResolver(repository, key).resolve() }
            exists = file.exists()
        }
        return exists
    }
}

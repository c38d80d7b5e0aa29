/*
 * Stores byte streams on disk under string keys using a DiskLruCache kept in the app's files
 * directory, with no size limit. trim must run first to open the cache. Until it does, or after an
 * open fails, exists, isValid, getFileSize and writeStream report false or zero. Each public
 * suspend operation except trim runs on the IO dispatcher while holding one Mutex, so reads,
 * writes, removals and clearing never overlap. getTotalSize and clearCache's delete also
 * synchronize on the cache object itself. clearCache reopens the cache through trim while it still
 * holds the Mutex, so trim must not take the lock.
 */
package ad.cache

import android.content.Context

import com.draratix.android.sdk.utility.DraraTixLog

import com.jakewharton.disklrucache.DiskLruCache

import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DiskCache(val context: Context) : FileStore {

    /**
     * Null before trim runs and after an open fails; replaced each time trim succeeds.
     */
    private var cache: DiskLruCache? = null

    // Serializes access to the disk cache
    private val lock = Mutex()

    /**
     * Reads the cache's current byte count under its monitor; gives 0 when no cache has been
     * opened.
     */
    override fun getTotalSize() = cache?.let { synchronized(it) { it.size() } } ?: 0L

    // (Re)opens the disk cache; not guarded by the lock so it can be called while the lock is held
    override suspend fun trim() {
        withContext(Dispatchers.IO) {
            val cacheDir =
                File(context.filesDir.path + File.separator + "draratix_cache")
            cache =
                try {
                    // App version 1 and one value per entry, so every key's data sits at index 0.
                    // Long.MAX_VALUE as the size limit means entries are never evicted for size.
                    DiskLruCache.open(
                        cacheDir,
                        1,
                        1,
                        Long.MAX_VALUE
                    )
                } catch (e: IOException) {
                    DraraTixLog.e("Unable to create DiskLruCache", e)
                    // With cache null, isOpen reports false and the other operations return early.
                    null
                }
            if (cache != null) {
                DraraTixLog.d("DiskLRUCache created successfully")
            }
        }
    }

    private suspend fun isOpen(): Boolean = withContext(Dispatchers.IO) {
        // True only when a cache exists and is not closed.
        cache?.let { synchronized(it) { it.isClosed } }?.let { !it }  == true
    }

    override suspend fun exists(key: String): Boolean {
        lock.withLock {
            return (withContext(Dispatchers.IO) {
                if (!isOpen()) return@withContext false
                val snapshot = try {
                    // get returns a Snapshot holding open streams, or null when the key has no
                    // readable entry.
                    cache?.get(key)
                } catch (e: Exception) {
                    DraraTixLog.e("Failed to get from DiskLruCache: ${e.message}")
                    return@withContext false
                }
                val found = snapshot != null
                // Closed at once so its streams are released; only whether it existed is kept.
                snapshot?.close()
                found
            })
        }
    }

    override suspend fun isValid(key: String): Boolean {
        lock.withLock {
            return (withContext(Dispatchers.IO) {
                if (!isOpen()) return@withContext false
                try {
                    // remove gives false when there is no entry for the key or the entry is being
                    // edited.
                    cache?.remove(key) == true
                } catch (e: IOException) {
                    DraraTixLog.e("Exception removing $key from disk cache", e)
                    false
                }
            })
        }
    }

    /**
     * Built from the directory and key alone, without checking that the entry exists: key "abc"
     * gives ".../draratix_cache/abc.0".
     */
    override suspend fun getPath(key: String, context: Context): String {
        lock.withLock {
            return (withContext(Dispatchers.IO) {
                // Rebuilt the same way trim builds it instead of asking the cache, so a path is
                // returned even when the cache is not open.
                val cacheDir =
                    File(context.filesDir.path + File.separator + "draratix_cache")
                cacheDir.toString() + File.separator + key + ".0"
            })
        }
    }

    override suspend fun getFileSize(key: String): Long {
        lock.withLock {
            return withContext(Dispatchers.IO) {

                if (!isOpen()) return@withContext 0L
                val snapshot = try {
                    cache?.get(key)
                } catch (e: Exception) {
                    DraraTixLog.e("Failed to get key, $key, from DiskLruCache", e)
                    null
                }

                // use closes the snapshot after reading the length of value 0; a missing key or a
                // failed get yields 0.
                snapshot?.use {
                    it.getLength(0)
                } ?: 0L
            }
        }
    }

    override suspend fun writeStream(key: String, stream: InputStream): Boolean {
        lock.withLock {
            return (withContext(Dispatchers.IO) {
                if (!isOpen()) {
                    // Closed here because the use block below is skipped on this path, so the
                    // stream is closed on every path.
                    stream.close()
                    return@withContext false
                }

                stream.use { stream ->
                    var editor: DiskLruCache.Editor? = null
                    try {
                        // edit returns null while another edit of the same key is still open,
                        // which reports false.
                        editor = cache?.edit(key)
                        if (editor == null) {
                            return@withContext false
                        }
                        BufferedOutputStream(editor.newOutputStream(0)).use { os ->
                            val bytes = ByteArray(8192)
                            var readBytesCount = stream.read(bytes)
                            // Copies in 8192-byte chunks until read returns -1; checking isActive
                            // lets a cancelled coroutine stop mid-copy.
                            while (readBytesCount >= 0 && isActive) {
                                os.write(bytes, 0, readBytesCount)
                                readBytesCount = stream.read(bytes)
                            }
                            // The copy's result: true unless the coroutine was cancelled.
                            isActive
                        }
                    } catch (e: Exception) {
                        DraraTixLog.e("Unable to finish writing to DiskLruCache with exception: ${e.message}")
                        false
                    } finally {
                        // The edit is committed on every path but a cancelled copy, whose part
                        // written so far is aborted
                        try {
                            if (isActive) editor?.commit() else editor?.abort()
                            // A commit after a failed write drops the entry.
                            if (editor != null && cache?.get(key)?.use { true } != true) {
                                DraraTixLog.e("There was an error during writing to the disk. key: $key")
                                return@withContext false
                            }
                        } catch (e: Exception) {
                            DraraTixLog.e("Unable to put to DiskLruCache with exception: ${e.message}")
                            try {
                                editor?.abort()
                            } catch (ignore: IOException) {
                            }
                            return@withContext false
                        }
                    }
                }
            })
        }
    }

    override suspend fun clearCache(): Boolean {
        lock.withLock {
            return (withContext(Dispatchers.IO) {
                if (isOpen()) {
                    try {
                        // Runs under the cache's own monitor, as totalSize does.
                        // Closes the cache and deletes every entry with its journal.
                        cache?.let { synchronized(it) { it.delete() } }
                        DraraTixLog.d("DiskLRUCache cleared")
                        // Opens a fresh, empty cache so later calls keep working; only this path
                        // returns true.
                        trim()
                        return@withContext true
                    } catch (e: IOException) {
                        DraraTixLog.e("Exception clearing DiskLruCache", e)
                        // Reopens after a failed delete too, yet still reports false.
                        trim()
                    }
                }
                else {
                    trim()
                }
                return@withContext false
            })
        }
    }

    override fun close()
    {
        // Takes neither the Mutex nor the cache's monitor. cache stays non-null, so isOpen turns
        // false until trim reopens it.
        cache?.close()
    }
}

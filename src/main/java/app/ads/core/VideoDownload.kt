package app.ads.core

import android.os.Environment
import android.os.StatFs
import com.draratix.android.sdk.utility.HyprErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import network.HttpResult

/**
 * Downloads one video URL into the disk cache, stored under a key derived from the URL.
 */
internal class VideoDownload(private val url: String, private val repository: CacheCoroutineScope) {
    /**
     * This downloads and saves the video.
     * @param coroutineScope is the scope of the download, checked to tell a failure from a cancellation.
     * @return The cache result upon completion.
     */
    suspend fun download(coroutineScope: CoroutineScope): VideoCacheResult {
        DraraTixLog.d("Starting video download.")
        return try {
            val bytes = MessageDigest.getInstance("MD5").digest(url.toByteArray())
            // The key is the lowercase hex MD5 of the URL: 16 digest bytes give 32 characters,
            // e.g. byte 10 gives "0a" and byte -1 gives "ff".
            val path = bytes.joinToString("") { "%02x".format(it) }

            repository.diskLruCacheHelper.isValid(path)

            val downloadVideoResult = repository.networkRequestController.downloadStream(
                url,
                onStreamCallback = { stream ->
                    repository.diskLruCacheHelper.writeStream(
                        path,
                        stream
                    )
                }
            )

            if (downloadVideoResult !is HttpResult.Success || !downloadVideoResult.isSuccess()) {
                return VideoCacheResult.VideoCacheFailure()
            }
            // A false body means the stream was not written to disk, which returns the failure
            // built with true.
            if (!downloadVideoResult.body) {
                DraraTixLog.e("Download not put to disk.")
                return VideoCacheResult.VideoCacheFailure(true)
            }

            // Free space left on the data partition
            val statFs = StatFs(Environment.getDataDirectory().path)
            val blockSize = statFs.blockSizeLong
            // For example, 1000 available blocks of 4096 bytes give 4,096,000 free bytes; the
            // content length is compared to this, and equality also fails.
            val currentFreeSpaceInBytes = statFs.availableBlocksLong * blockSize
            if (downloadVideoResult.contentLength >= currentFreeSpaceInBytes) {
                repository.clientErrorController.logMessage(
                    HyprErrorType.HYPRErrorTypeVastCachingAssetError,
                    """Failed to cache vast video. Insufficient storage. 
                  Free space left: $currentFreeSpaceInBytes, 
                  video length: ${downloadVideoResult.contentLength}, 
                  video url: $url""".trimMargin(),
                    4
                )
                return VideoCacheResult.VideoCacheFailure()
            }

            var downloadSize = repository.diskLruCacheHelper.getFileSize(path)
            val isPlayable = withContext(Dispatchers.IO) {
                AssetPlayabilityCheck(repository, path).isPlayable()
            }
            // Playability is checked before this size check, and a size mismatch still returns a
            // failure.
            if (downloadSize != downloadVideoResult.contentLength) {
                DraraTixLog.e(
                    """Incomplete Download. 
                |Downloaded: $downloadSize. Expected: ${downloadVideoResult.contentLength}.""".trimMargin()
                )
                return VideoCacheResult.VideoCacheFailure(true)
            }

            VideoCacheResult.VideoCacheSuccess(isPlayable, downloadVideoResult.contentLength)
        } catch (e: Exception) {
            // Cancellation exceptions are caught here as well; an inactive scope means the
            // download was cancelled, so only the log level differs.
            if (coroutineScope.isActive) {
                DraraTixLog.e("Exception downloading video", e)
            } else {
                DraraTixLog.d("Download cancelled for $url")
            }
            VideoCacheResult.VideoCacheFailure()
        }
    }
}

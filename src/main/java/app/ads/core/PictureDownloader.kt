/*
 * Saves a picture from a url into the public Pictures directory by handing a request to the system
 * DownloadManager, running on the IO dispatcher. The download itself happens later in the system
 * service, so Success only means the request was enqueued. Failures come back as
 * OperationResult.Failure with a StoreError code. The invalid-url and missing-permission branches
 * also show the failure toast, which is delegated to the injected ToastPresenter. An exception
 * while building or enqueuing the request is only logged.
 */
package app.ads.core

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import com.draratix.android.sdk.utility.AssetLoader
import com.draratix.android.sdk.utility.DraraTixLog
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads a picture into the public pictures directory.
 *
 * If the picture url is invalid or the application has no storage permission,
 * the failure toast is displayed.
 */
internal class PictureDownloader(
    private val failureToastHandler: ToastPresenter = ToastNotifier()
) : AssetLoader, ToastPresenter by failureToastHandler {

    override suspend fun loadFile(url: String, context: Context) = withContext(Dispatchers.IO) {
        // From API 29 on, the write permission is not checked; below that level,
        // WRITE_EXTERNAL_STORAGE must be granted.
        if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (isValidUrl(url) || URLUtil.isFileUrl(url)) {
                try {
                    var fileName = URLUtil.guessFileName(url, null, null)
                    try {
                        // Inserts a yyyyMMdd_HHmmss stamp before the extension, so saves of the
                        // same url made in different seconds get different names. A name with no
                        // dot, such as image, becomes image-stamp.image, because both substring
                        // calls return the whole name.
                        val strBeforeExtension = fileName.substringBeforeLast('.')
                        val strExtension = fileName.substringAfterLast('.')
                        val simpleDataFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
                        val strTimeStamp = simpleDataFormat.format(Date())
                        fileName = "$strBeforeExtension-$strTimeStamp.$strExtension"
                    } catch (e: Exception) {
                    }
                    val picUri = Uri.parse(url)
                    val request = DownloadManager.Request(picUri)
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName)
                    request.allowScanningByMediaScanner()
                    // The mime type is fixed to JPEG whatever the extension of the url.
                    request.setMimeType("image/jpeg")
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
                    request.setTitle(fileName)
                    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    downloadManager.enqueue(request)
                    OperationResult.Success("")
                } catch (ex: Exception) {
                    DraraTixLog.e("Error making request to image url: ${ex.message}")
                    OperationResult.Failure("Picture failed to download", AssetLoader.StoreError.FAILED_TO_STORE_TO_DOWNLOAD.code, ex)
                }
            } else {
                DraraTixLog.e("Picture URI is invalid")
                showFailureToast(context)
                OperationResult.Failure("Picture URI is invalid", AssetLoader.StoreError.INVALID_URI.code, null)
            }
        } else {
            showFailureToast(context)
            OperationResult.Failure("Failed to download.  No external storage permission", AssetLoader.StoreError.FAILED_TO_STORE_TO_DOWNLOAD.code, null)
        }
    }
}

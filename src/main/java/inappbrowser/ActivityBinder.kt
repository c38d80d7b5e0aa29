package inappbrowser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import app.presentation.AdController
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Captures an image for a page's file chooser in the in-app browser: starts the camera from the
 * browser activity and hands the picture back to the browser view model as "imageCaptured".
 */
class ActivityBinder {

    /**
     * Starts the camera; its result arrives in [onActivityResult].
     */
    fun startImageCapture(activity: Activity) {
        try {
            activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), IMAGE_CAPTURE_REQUEST)
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.e("No camera application to capture an image.")
        }
    }

    /**
     * Saves a captured picture in the cache directory and publishes its file URL, or an empty
     * URL when the capture was cancelled, to [adController]. Other requests are ignored.
     */
    suspend fun onActivityResult(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        adController: AdController
    ) {
        if (requestCode != IMAGE_CAPTURE_REQUEST) {
            return
        }
        @Suppress("DEPRECATION")
        val picture = if (resultCode == Activity.RESULT_OK) data?.extras?.get("data") as? Bitmap else null
        val url = picture?.let { withContext(Dispatchers.IO) { store(it, context) } } ?: ""
        adController.loadAd("imageCaptured", mapOf("url" to url))
    }

    private fun store(picture: Bitmap, context: Context): String? = try {
        val file = File(context.cacheDir, "draratix_capture_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { picture.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        Uri.fromFile(file).toString()
    } catch (e: Exception) {
        DraraTixLog.e("Unable to store the captured image", e)
        null
    }

    private companion object {
        const val IMAGE_CAPTURE_REQUEST = 7001
    }
}

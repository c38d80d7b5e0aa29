/*
 * Copies an existing image file into the device's shared Pictures collection, skipping missing or
 * empty files with a log line. On Android 10 and later it inserts a pending MediaStore entry,
 * re-encodes the decoded file into it, then clears the pending flag. Older versions hand the path
 * to PictureSaver. All disk and resolver work runs on the IO dispatcher, and errors on the newer
 * path are logged rather than thrown.
 */
package app.ads.core

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveImageFile(path: String, context: Context) {
    val file = File(path)
    if (!file.exists() || file.length() == 0L) {
        DraraTixLog.d("No file found to save.")
        return
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        withContext(Dispatchers.IO) {
            try {
                val fileExtension = File(path).extension
                // Case is ignored, so "photo.PNG" stays PNG; any other extension, or none, is
                // re-encoded as JPEG.
                val isPng = fileExtension.equals("png", true)

                val (imageFormat, imageMimeType) = if (isPng) {
                    Pair(Bitmap.CompressFormat.PNG, "image/png")
                } else {
                    Pair(Bitmap.CompressFormat.JPEG, "image/jpeg")
                }

                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                    put(MediaStore.MediaColumns.MIME_TYPE, imageMimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/")
                    // A pending entry is hidden from other apps until the flag is set back to 0
                    // after the bytes are written.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                val uri = context.contentResolver.insert(
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values
                )
                // A null insert result means nothing is written and nothing is logged.
                if (uri != null) {
                    context.contentResolver.openOutputStream(uri).use { fos ->
                        val bitmap = BitmapFactory.decodeFile(path)
                        // 100 is the maximum quality; PNG output is lossless and ignores it.
                        bitmap.compress(imageFormat, 100, fos)
                    }
                    values.clear()
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    context.contentResolver.update(uri, values, null, null)
                }
            } catch (e: Exception) {
                DraraTixLog.e("Exception when trying to store a picture (Q and Above)", e)
            }
        }
    } else {
        withContext(Dispatchers.IO) {
            PictureSaver(path, context).savePicture()
        }
    }
}

package app.ads.core

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import java.io.FileOutputStream

/**
 * Copies a picture into the Pictures directory of the external storage.
 *
 * If the copy succeeds, a media scan is requested and the given file path is returned.
 * Otherwise `null` is returned.
 */
internal class PictureSaver(private val filePath: String, private val context: Context) {
    /**
     * The copy keeps the source file's name, so a same-named file in Pictures is overwritten. It
     * is always re-encoded as JPEG at quality 100, whatever the source format.
     */
    suspend fun savePicture(): String? {
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val pictureDirectory = File(externalStorageDirectory, "Pictures")
        if (!pictureDirectory.exists()) {
            // The mkdirs result is ignored; if the directory is still missing, opening the stream
            // throws and null is returned.
            pictureDirectory.mkdirs()
        }

        val oldPictureFile = File(filePath)
        val fileName = oldPictureFile.name
        val pictureFile: File? = try {
            val newPictureFile = File(pictureDirectory, fileName)
            FileOutputStream(newPictureFile).use { outStream ->
                // decodeFile returns null for an undecodable file; compress then throws, and null
                // is returned.
                val pictureBitmap = BitmapFactory.decodeFile(filePath)
                pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                outStream.flush()
            }
            newPictureFile
        } catch (e: Exception) {
            DraraTixLog.e("Exception when trying to store a picture", e)
            null
        }
        if (pictureFile == null) {
            return null
        } else {
            // The scan is for the copy in Pictures; the return value is the source filePath.
            val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(pictureFile)
            scanIntent.data = uri
            context.sendBroadcast(scanIntent)
        }
        return filePath
    }
}

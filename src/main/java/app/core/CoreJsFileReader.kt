/*
 * Reads the cached core JS file as text, first resolving its path on the store's IO dispatcher. A
 * missing file is logged and yields null instead of an exception.
 */
package app.core

import com.draratix.android.sdk.utility.DraraTixLog

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

import kotlinx.coroutines.withContext

class CoreJsFileReader(
    private val store: CoreJsStore
) {
    suspend fun read(): String? {

        // Resolving may create the directory and store the path, so it runs on the IO dispatcher.
        val sdkPath = withContext(store.ioDispatcher) {
            CoreJsPathResolver(store).resolve()
        }

        val file = File(sdkPath)

        return try {

            FileInputStream(file).bufferedReader().use {
                it.readText()
            }

        } catch (e: FileNotFoundException) {
            DraraTixLog.e("Error reading file for path $sdkPath", e)
            // Null lets getCoreJSFromFile fall back to the bundled asset.
            null
        }
    }
}

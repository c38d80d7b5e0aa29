package app.core

import android.content.Context

import com.draratix.android.sdk.utility.DraraTixLog

import java.io.File

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps the core JS in a file under the app's files directory and falls back to the bundled asset
 * when that file can't be used.
 */
class CoreJsStore(
    val appContext: Context,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : AsyncRepository {

    // writes the given content to the core JS file
    override suspend fun writeToCoreJSFile(coreJS: String): Boolean = withContext(ioDispatcher) {

        DraraTixLog.d("writetoCoreJSFile")

        // resolve the path on the provided dispatcher
        val coreJSPath = withContext(ioDispatcher) {

            CoreJsPathResolver(this@CoreJsStore)
                .resolve()

        }


        withContext(ioDispatcher) {

            writeCoreJsFile(coreJSPath, coreJS)

        }

    }

    /**
     * Resolving the path may create the JS directory as a side effect.
     */
    suspend fun coreJsExists(): Boolean {

        val coreJSPath = withContext(ioDispatcher) {
            CoreJsPathResolver(this@CoreJsStore)
                .resolve()
        }
        return File(coreJSPath)
            .exists()
    }

    override suspend fun getCoreJSFromFile(): String = withContext(ioDispatcher) {

        // The asset is used both when the file is absent and when the reader returns null, for
        // example if the file disappears after the exists check.
        if(coreJsExists()) {
            withContext(ioDispatcher) {
                CoreJsFileReader(this@CoreJsStore)
                    .read()
            } ?: readAsset(DEFAULT_AUCTION_JS_FILENAME)
        }
        else  {
            readAsset(DEFAULT_AUCTION_JS_FILENAME)
        }


    }

    /**
     * AssetManager.open throws if the asset is missing, so the fallback itself can fail.
     */
    private fun readAsset(name: String): String =
        appContext.assets.open(name)
            .bufferedReader()
            .use { it.readText() }

    private fun deleteCoreJs(): Boolean {

        val coreJSPath = CoreJsPathResolver(this)
            .resolve()
        val coreJSFile = File(coreJSPath)
        // delete() also returns false when no file exists, so false does not distinguish a failure
        // from nothing to delete.
        return try {
            coreJSFile.delete()
        } catch (e: SecurityException) {
            DraraTixLog.e("Failed to delete core JS file", e)
            false
        }
    }

    // Deletes the cached core JS file and returns whether it was deleted.
    override suspend fun deleteSharedJS(): Boolean {
        return withContext(ioDispatcher) {
            deleteCoreJs()
        }
    }

    // Deletes the cached core JS file when the stored sdk_build_version differs from SDK_BUILD_VERSION,
    // then stores the current version.
    override suspend fun deleteSharedJSIfSdkVersionUpdated() {
        withContext(ioDispatcher) {
            val prefs = appContext.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE)
            // The default of 0 makes a first run with no stored version take this branch too.
            if (prefs.getInt("sdk_build_version", 0) != SDK_BUILD_VERSION) {
                withContext(ioDispatcher) {
                    deleteCoreJs()
                }
                // The version is stored even if the delete returned false.
                prefs.edit().putInt("sdk_build_version", SDK_BUILD_VERSION).apply()
            }
        }
    }



    /**
     * Writes the core JS to the file at the path, replacing it; false when it can't be written.
     */
    private fun writeCoreJsFile(path: String, content: String): Boolean = try {
        File(path).writeText(content)
        true
    } catch (e: java.io.IOException) {
        DraraTixLog.e("Failed to write the core JS file", e)
        false
    }

    // in memory cache of the core JS file path
    var coreJSFilePath:String? = null

    companion object {
        private const val DEFAULT_AUCTION_JS_FILENAME = "sdk_core.min.js"
        private const val SDK_BUILD_VERSION = 315
    }

}

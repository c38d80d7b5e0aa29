/*
 * Loads the OM SDK js text into the manager's omSdkJs on ioDispatcher. It reads the text from a
 * cache file named after the URL's last path segment when that file exists. Otherwise it fetches
 * the text, writes it to that cache file and returns it, and a failed fetch leaves omSdkJs null.
 */
package app.measurement

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import kotlinx.coroutines.withContext
import network.HttpResult

internal suspend fun OmAdSessionManager.loadOmSdkJs() {
    omSdkJs = withContext(ioDispatcher) {
        // For example, a URL ending in "/lib/omsdk.js" gives the file name "omsdk.js", under the
        // adkit_omsdk folder of the cache dir.
        val fileName = omSdkUrl.substringAfterLast("/")

        val dir = withContext(ioDispatcher) {
            File(context.cacheDir.absolutePath + "/adkit_omsdk/")
        }
        val file = File(dir, fileName)
        // A cached copy of the library is used as is
        if (file.exists()) {
            return@withContext file.readText()
        }

        when (val result = networkController.fetch(omSdkUrl)) {
            is HttpResult.Success -> {
                val body = result.body
                // The directory is deleted and recreated before writing, so the newly fetched file
                // is the only one left in it.
                withContext(ioDispatcher) {
                    val dir = File(context.cacheDir.absolutePath + "/adkit_omsdk/")
                    if (dir.exists()) {
                        DraraTixLog.d("Cleaning cache directory successful = ${dir.deleteRecursively()}")
                    }
                    dir.mkdir()
                    File(dir, fileName).writeText(body)
                }

                body
            }
            else -> {
                // On failure omSdkJs becomes null, and startVastSession then refuses to start native
                // sessions.
                DraraTixLog.e("Error with network call to fetch OM SDK js library. $omSdkUrl")
                null
            }
        }
    }
}

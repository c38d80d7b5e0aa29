/*
 * Gives the core JS file path: the store's cached path if one is set, otherwise a fixed file in
 * the app's files directory, whose folder it creates if absent.
 */
package app.core

import java.io.File

class CoreJsPathResolver(
    private val store: CoreJsStore
) {

    fun resolve(): String =

        store.coreJSFilePath

            ?: run {
                val jsDir =
                    "${store.appContext.filesDir.absolutePath}/$DIRECTORY_NAME"

                val dir =
                    File(jsDir)

                if (!dir.exists()) {
                    dir.mkdirs()
                }

                val jsPath =
                    "$jsDir/$CORE_FILE_NAME"

                // Once cached here, later calls return this path at once and skip the directory
                // check.
                store.coreJSFilePath = jsPath

                jsPath
            }

    companion object {
        private const val DIRECTORY_NAME = "draraTix_js"
        private const val CORE_FILE_NAME = "draraTix_sdk_core.js"
    }
}

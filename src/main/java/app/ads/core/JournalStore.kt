package app.ads.core

import android.content.Context
import app.event.ErrorLogger
import com.draratix.android.sdk.utility.HyprErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Implements [CacheJournalReader] and provides a way to perform read, write and delete operations
 * on a journal file.
 *
 * @property journalName the name of the file on disk containing the journal info.
 * @property clientErrorController client error logging instance
 */
class JournalStore(
    private val journalName: String,
    private val clientErrorController: ErrorLogger
) : CacheJournalReader {

    /**
     * Asks the OS to allocate the file [journalName] on disk if the file does not exist and writes
     * the value passed to [writeJournal] to it.
     *
     * @param jsonData the new data to write to disk.
     * @return true if the write was successful, false otherwise.
     */
    override suspend fun writeJournal(context: Context, jsonData: String): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // MODE_PRIVATE replaces any earlier contents, and use closes the stream even if
                // the write throws.
                context.openFileOutput(journalName, Context.MODE_PRIVATE).use {
                    // Kotlin's toByteArray encodes as UTF-8 by default.
                    it.write(jsonData.toByteArray())
                }
                true
            } catch (e: Exception) {
                // Any exception, not only IOException, turns into false; the exception itself is
                // not logged.
                DraraTixLog.d("Exception writing cache journal to disk")
                false
            }
        }

    /**
     * Loads the file with name [journalName] from disk.
     *
     * @return the contents of the file as a JSONObject, or an empty one if the file is missing or unreadable.
     */
    override suspend fun readJournal(context: Context): JSONObject =
        withContext(Dispatchers.IO) {
            try {
                // filesDir is the directory openFileOutput writes to, so reads and deletes reach
                // the file writeJournal creates.
                val file = File(context.filesDir, journalName)
                // A missing journal is not treated as an error: an empty object comes back without
                // logging.
                if (!file.exists()) {
                    return@withContext JSONObject()
                }
                // Malformed JSON throws here and is caught below, so corrupt contents also yield
                // an empty object and are reported.
                return@withContext JSONObject(file.bufferedReader().use { it.readText() })
            } catch (e: Exception) {
                val errorMessage = "Error loading $journalName from disk."
                DraraTixLog.e(errorMessage)
                clientErrorController.logMessage(
                    HyprErrorType.HYPRErrorTypeFailureToLoad,
                    errorMessage,
                    2
                )
                return@withContext JSONObject()
            }
        }

    /**
     * Delete the file with name [journalName] from disk.
     *
     * @return true if the file was deleted, false otherwise
     */
    override suspend fun deleteJournal(context: Context): Boolean =
        withContext(Dispatchers.IO) {
            // delete returns false both on failure and when the file does not exist.
            File(context.filesDir, journalName).delete()
        }
}

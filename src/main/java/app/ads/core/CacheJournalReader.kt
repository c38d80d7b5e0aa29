package app.ads.core

import android.content.Context
import org.json.JSONObject

/**
 * Reads, writes and deletes one cache journal, a JSON file of the app.
 */
interface CacheJournalReader {
    suspend fun readJournal(context: Context): JSONObject

    suspend fun writeJournal(context: Context, jsonData: String): Boolean

    suspend fun deleteJournal(context: Context): Boolean
}

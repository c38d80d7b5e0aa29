package app.ads.core

import android.media.MediaPlayer
import app.event.ErrorLogger
import com.draratix.android.sdk.utility.HyprErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.IOException
import java.net.URISyntaxException
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * Determines if the current device is capable of playing media
 * (audio or video) stored in a local file.
 */
internal class MediaPlayabilityChecker {
    /**
     * Determines if a file can be played on the current device.
     *
     * @param mediaFilePath The full path to the file stored locally on the device.
     * @return True if the device is able to play audio or video from the file, false otherwise.
     */
    fun canPlayMedia(mediaFilePath: String): Boolean {
        // If the player cannot be created, the file counts as not playable.
        val player = try {
            MediaPlayer()
        } catch (ex: Exception) {
            return false
        }

        try {
            player.setDataSource(mediaFilePath)
            // prepare() is synchronous, so an unsupported or unreadable file surfaces here as an
            // exception.
            player.prepare()
        } catch (ex: Exception) {
            return false
        } finally  {
            // Runs on both paths, including the early return, so the player is always released.
            player.release()
        }

        return true
    }

    /**
     * Parses a URL field from JSON.
     *
     * If the field is not present in JSON or the URL cannot be parsed
     * then defaultUrl is returned.  When shouldLogError is set, a parsing failure
     * is also logged with the error controller.
     */
    fun parseUrlField(
        message: JSONObject,
        field: String,
        defaultUrl: String,
        shouldLogError : Boolean,
        clientErrorController: ErrorLogger
    ): String { return try {
        // get throws JSONException for a missing field; the outer catch then returns defaultUrl
        // without logging.
        message.get(field)
        val urlString = message.getStringOrNull(field)
        // A null or empty value returns defaultUrl and is never reported to clientErrorController,
        // even when shouldLogError is set.
        if (urlString.isNullOrEmpty()) {
            DraraTixLog.d("URL for $field is null or empty").let {
                defaultUrl
            }
        } else {
            var url: URL? = null
            try {
                // MalformedURLException is an IOException, so it is caught below.
                url = URL(urlString)
            } catch (ex: IOException) {
                if(shouldLogError) {
                    with("URL for $field is invalid") {
                        DraraTixLog.e(this)
                        clientErrorController.logMessage(
                            HyprErrorType.HYPRErrorTypeJSONParsingFailure,
                            this,
                            3
                        )
                    }
                }
                return defaultUrl
            }

            try {
                // toURI rejects some strings that URL accepts, such as ones containing a space.
                url?.toURI()
            } catch (e: URISyntaxException) {
                if (shouldLogError) {
                    with("URL for $field contains invalid characters") {
                        DraraTixLog.e(this)
                        clientErrorController.logMessage(
                            HyprErrorType.HYPRErrorTypeJSONParsingFailure,
                            this,
                            3
                        )
                    }
                }
                return defaultUrl
            }
            // The original string is returned, not a normalised form of it.
            urlString
        }
    } catch (ex: JSONException) {
        defaultUrl
    }
    }

    companion object {
        val instance = MediaPlayabilityChecker()
    }
}

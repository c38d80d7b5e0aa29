package ad.model

import android.util.Base64
import ad.cache.AssetManager
import com.draratix.android.sdk.preload.Serializable
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONArray
import org.json.JSONObject
import app.text2.DeviceInfoSource
import app.text2.mergeJson
import app.vast.VastAd
import java.nio.charset.Charset

/**
 * A [CachedVastAd] represents a VAST Ad and the media information associated with it.
 *
 * @property adId               The id of the ad.
 * @property cacheManager       The [AssetManager] used to look up the cached media asset of this ad.
 */
class CachedVastAd(
    var adId: String,
    val cacheManager: AssetManager
): DeviceInfoSource, Serializable {

    /** The url of this offer. */
    var url: String? = null

    /** When this vast ad was last parsed from the input tag or url.*/
    var lastParseDate: String? = null

    /** A base64 encoded string representing the [VastAd] of this campaign */
    var vastJsonData: String? = null

    /** The related media asset URL */
    var mediaAssetUrl: String? = null

    /** Count of the number of times the tag has failed to download */
    var tagDownloadFailures = 0
        /**
         * Only code in the same module can change the failure counters.
         */
        internal set

    /** Count of the number of times the tag has been parsed unsuccessfully*/
    var tagParseFailures = 0
        internal set

    /**
     * Helper to get an actual instance of the [VastAd] that this instance represents
     */
    fun getVastAd(): VastAd? {
        // This local copy is needed for the smart cast, since vastJsonData is a mutable property.
        val vastData = vastJsonData
        if(vastData == null) {
            return null
        } else {
            // The stored data is base64 of UTF-8 JSON, so it has to be decoded before it can be
            // parsed.
            val decodedVastStringBytes = Base64.decode(vastData, Base64.DEFAULT)
            val decodedVastJsonString = String(decodedVastStringBytes, Charset.forName("UTF-8"))

            try {
                val decodedJsonObject = JSONObject(decodedVastJsonString)
                return VastAd.parse(decodedJsonObject)
            } catch (e: Exception) {
                DraraTixLog.e("Exception parsing JSON vast ad $e")
            }
            return null
        }
    }

    /**
     * Read the state of this object and return a string representation of it.
     */
    fun toJsonString(): String {
        val json = JSONObject()
        // With org.json, put with a null value leaves the key out, and putOpt skips nulls.
        json.put("url", url).put("identifier", adId).put("last_parse_date", lastParseDate)
            .put("tag_parse_failures", tagParseFailures).put("tag_download_failures", tagDownloadFailures)
            .put("vastJSONString", vastJsonData).putOpt("mediaAssetURL", mediaAssetUrl)

        // When a cached asset exists, its URL replaces mediaAssetUrl in the output.
        val mediaAsset = cacheManager.findAsset(adId)
        if(mediaAsset != null) {
            json.put("media_download_failures", mediaAsset.mediaDownloadFailures)
            json.put("mediaAssetURL", mediaAsset.assetUrl)
        }

        return json.toString()
    }

    override suspend fun serializeAsync(): JSONObject {
        val json = JSONObject()
        // "parsed" is true whenever data is stored, even if it later fails to decode.
        json.put("identifier", adId).put("parsed", vastJsonData != null)
            .putOpt("last_parse_date", lastParseDate).put("tag_parse_failures", tagParseFailures)
            .put("tag_download_failures", tagDownloadFailures).put("url", url)

        // Each getVastAd call decodes and parses again. Millisecond values are divided by 1000,
        // e.g. 15000 becomes 15 seconds.
        json.putOpt("dynamic_duration", getVastAd()?.playback?.durationMillis?.div(1000))
        json.putOpt("dynamic_skip_seconds", getVastAd()?.playback?.skipMillis?.div(1000))
        json.putOpt("vast_click_through", getVastAd()?.clickThroughUrl)

        // An empty tracking list is left out rather than written as an empty array.
        getVastAd()?.getClickTrackingUrls()?.run {
            if (!isEmpty()) {
                json.put("vast_click_tracking", JSONArray(this))
            }
        }

        if (cacheManager.findAsset(adId) == null) return json

        json.mergeJson(cacheManager.findAsset(adId)?.serializeAsync())
        return json
    }

    /**
     * Unlike toJsonString, this ignores the cache manager and writes only this object's own
     * fields.
     */
    override fun serialize(): JSONObject {
        return JSONObject().put("url", url).put("identifier", adId).put("last_parse_date", lastParseDate)
            .put("tag_parse_failures", tagParseFailures).put("tag_download_failures", tagDownloadFailures)
            .put("vastJSONString", vastJsonData).putOpt("mediaAssetURL", mediaAssetUrl)
    }

}

package ad.model

import android.annotation.TargetApi
import android.os.Build
import com.draratix.android.sdk.preload.Serializable
import org.json.JSONObject
import app.text2.DeviceInfoSource
import java.util.HashSet

/**
 * A [CachedMediaAsset] represents a cached media file.
 *
 * @property assetUrl           The URL of the media asset.
 * @property assetSize          The size in bytes of the media asset
 * @property mediaDownloadFailures      A count of the number of times this media asset has failed to download
 * @property lastCacheDate      When this media asset was last cached
 * @property cacheComplete      Whether the last cache operation was completed successfully
 * @property preloadedOffers    A set of ids of the offers preloaded with this media asset
 */
class CachedMediaAsset(var assetUrl: String) : DeviceInfoSource, Serializable {

    /**
     * The size in bytes, which stays 0 until set.
     */
    var assetSize: Long = 0

    /** Count of the number of times this media has failed to download */
    var mediaDownloadFailures = 0

    var lastCacheDate: String? = null

    var cacheComplete = false

    var preloadedOffers: MutableSet<String>

    init {
        // The initial capacity is 3. The set still grows past that.
        preloadedOffers = HashSet(3)
    }

    /**
     * The URL and preloaded offers are left out here. A null lastCacheDate is skipped.
     */
    override suspend fun serializeAsync(): JSONObject {
        val json = JSONObject()
        json.putOpt("last_cache_date", lastCacheDate).put("asset_complete", cacheComplete)
            .putOpt("asset_size", assetSize)
            .putOpt("asset_caching_failures", mediaDownloadFailures)
        return json

    }

    /**
     * JSONObject.wrap is only available from API 19, which is why this targets KITKAT.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    override fun serialize(): JSONObject {
        val json = JSONObject();
        json.put("Length", assetSize)
        json.put("media_download_failures", mediaDownloadFailures)
        json.put("LastCacheDate", lastCacheDate)
        json.put("CacheComplete", cacheComplete)
        json.put("mediaAssetURL", assetUrl)
        // wrap turns the set into a JSONArray.
        json.put("PreloadedOffers", JSONObject.wrap(preloadedOffers))
        return json
    }

}

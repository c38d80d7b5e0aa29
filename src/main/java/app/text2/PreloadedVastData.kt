package app.text2

import ad.cache.AssetManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * The state of the VAST ads in the cache, which the requests tell the ad server.
 */
class PreloadedVastData(private val cacheController: AssetManager) : DeviceInfoSource {
    override suspend fun serializeAsync(): JSONObject =
        JSONObject().put("preloaded_vast_offers", JSONArray(cacheController.getAll().values.map { it.serializeAsync() }))
}

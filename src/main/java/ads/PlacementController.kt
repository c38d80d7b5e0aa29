/*
 * Keeps the placements of the init answer by name, under a lock shared by the rebuild and every
 * lookup. Loading, availability and dismissal are scripts run in the JS engine. Callbacks from the
 * engine find their placement by name at that moment, so a name missing from the map gets a new
 * invalid placement that has no listener, and the callback is lost.
 */
package ads

import app.ads.core.JsBridgeObject
import app.js.JsEngine
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The placements of the init answer. The core JS loads their ads and keeps what is available; it
 * calls back under the name HYPRPlacementListener, and each callback reaches the placement's
 * listener on the main thread.
 */
internal class PlacementController(
    private val jsEngine: JsEngine,
    private val scope: CoroutineScope
) : PlacementRepository, JsBridgeObject {

    private val placementsByName = LinkedHashMap<String, PlacementImpl>()

    init {
        // Registering in the constructor makes the callback methods below reachable from the core
        // JS once the controller exists.
        jsEngine.exposeObject(this, "HYPRPlacementListener")
    }

    /**
     * @param placementsJson the placements: an array of {id, name, type}, type one of
     * REWARDED, INTERSTITIAL and BANNER
     */
    override fun initializePlacements(placementsJson: String, event: PlacementImpl.PlacementEvent) {
        val placements = JSONArray(placementsJson)
        synchronized(placementsByName) {
            // Each call replaces every placement, so objects handed out earlier are no longer
            // found by name, and their listeners stop hearing callbacks.
            placementsByName.clear()
            for (index in 0 until placements.length()) {
                val placement = placements.getJSONObject(index)
                val name = placement.getString("name")
                // A duplicate name keeps the last entry in the first one's position. A missing id
                // becomes 0, and the type is matched on its upper-case form, so "rewarded" gives
                // REWARDED and an unknown or missing type gives INVALID.
                placementsByName[name] = PlacementImpl(
                    PlacementSettings(event),
                    placement.optLong("id"),
                    PlacementType.values().firstOrNull { it.name == placement.optString("type").uppercase() } ?: PlacementType.INVALID,
                    name
                )
            }
        }
    }

    override suspend fun loadAd(placementName: String, event: PlacementImpl.PlacementEvent) {
        // JSONObject.quote turns the name into an escaped JS string literal, so quotes in it
        // cannot break the script.
        jsEngine.runScript("HYPRPlacementController.loadAd(${JSONObject.quote(placementName)});")
    }

    override fun getPlacements(): Set<PlacementImpl> = synchronized(placementsByName) { placementsByName.values.toSet() }

    override fun getPlacement(placementName: String): Placement = synchronized(placementsByName) {
        placementsByName[placementName]
    } ?: PlacementImpl(PlacementSettings(), 0L, PlacementType.INVALID, placementName)

    override fun isAdAvailable(placementName: String): Boolean =
        jsEngine.runScriptSync("HYPRPlacementController.isAdAvailable(${JSONObject.quote(placementName)});") == true

    @RetainMethodSignature
    override fun onAdCleared(placementName: String) = notify(placementName) { listener, placement -> listener.onAdCleared(placement) }

    @RetainMethodSignature
    override fun onAdExpired(placementName: String) = notify(placementName) { listener, placement -> listener.onAdExpired(placement) }

    override fun dismissAd(placementName: String) {
        // Launched because this method is not suspending and the script call is.
        scope.launch { jsEngine.runScript("HYPRPlacementController.dismissAd(${JSONObject.quote(placementName)});") }
    }

    @RetainMethodSignature
    override fun onLoadAdSuccess(placementName: String, shouldCache: Boolean) =
        notify(placementName) { listener, placement -> listener.onAdAvailable(placement) }

    @RetainMethodSignature
    override fun onLoadAdFailure(placementName: String, errorMessage: String) {
        DraraTixLog.d("No ad for $placementName: $errorMessage")
        notify(placementName) { listener, placement -> listener.onAdNotAvailable(placement) }
    }

    private fun notify(placementName: String, call: (com.draratix.android.sdk.placement.PlacementListener, Placement) -> Unit) {
        val placement = getPlacement(placementName)
        // The lookup happens before the launch, while the listener is read later on the main
        // thread; with no listener set, nothing is called.
        scope.launch(Dispatchers.Main) { placement.listener?.let { call(it, placement) } }
    }
}

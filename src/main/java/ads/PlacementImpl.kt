package ads

import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementListener
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * The placement a publisher holds. Its calls go through the settings' delegate; without one, as for
 * an unknown name, loading and showing only log an error and no ad is ever available.
 */
class PlacementImpl(
    private val settings: PlacementSettings,
    val id: Long,
    override val type: PlacementType,
    override val name: String
) : Placement {

    override var listener: PlacementListener? = null

    override fun loadAd() {
        settings.placementEvent?.loadAd(name) ?: logInvalid()
    }

    override fun loadAd(bidResponse: String) {
        settings.placementEvent?.loadBid(name, bidResponse) ?: logInvalid()
    }

    override fun isAdAvailable(): Boolean = settings.placementEvent?.isAdAvailable(name) ?: false

    override fun showAd() {
        settings.placementEvent?.showAd(name) ?: logInvalid()
    }

    private fun logInvalid() {
        DraraTixLog.e("Placement $name is invalid. Please check the placement name and that DraraTix is initialized.")
    }

    /**
     * What the SDK does for a placement, by its name.
     */
    interface PlacementEvent {
        fun loadAd(placementName: String)

        /** Loads the ad of a bid response; false when the core JS refuses it. */
        fun loadBid(placementName: String, bidResponseData: String): Boolean

        fun isAdAvailable(placementName: String): Boolean

        fun showAd(placementName: String)
    }
}

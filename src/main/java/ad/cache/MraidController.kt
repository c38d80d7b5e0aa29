package ad.cache

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the MRAID ads preloaded in hidden web views, one state a placement. A preloaded web view
 * that an ad takes over leaves the holder; an expired one is destroyed.
 */
internal class MraidController(
    val context: Context,
    val scope: CoroutineScope,
    val placementStateFactory: PlacementStateFactory = PlacementStateFactory(::PlacementState)
) : PlacementState.StateListener {

    val placementStates: MutableMap<String, PlacementState> = HashMap()

    /**
     * @param created true when the ad of the placement made its own web view, false when it took
     * the preloaded one
     */
    fun setPlacementCreated(placementName: String, created: Boolean) {
        if (!created) placementStates.remove(placementName)?.cancelExpiry()
    }

    fun removeWebView(placementName: String, destroy: Boolean) {
        placementStates.remove(placementName)?.let { state ->
            state.cancelExpiry()
            if (destroy) state.webViewContainer.destroy()
        }
    }

    override fun onExpired(state: PlacementState) {
        if (placementStates[state.placementName] === state) removeWebView(state.placementName, true)
    }
}

package ad.cache

import ad.model.PreloadedAd
import android.content.Context
import app.webview.WebViewContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A placement's MRAID ad preloading in a hidden web view. It is loaded once the preload page is
 * ready, and expires after the ad's web view timeout.
 */
internal class PlacementState(
    context: Context,
    val placementName: String,
    val placementId: Long,
    private val listener: StateListener,
    private val scope: CoroutineScope
) {
    val webViewContainer = WebViewContainer(context)
    var currentAd: PreloadedAd? = null
    var isReady = false
    val isLoaded: Boolean
        get() = isReady

    private var expiry: Job? = null

    fun scheduleExpiry(timeoutMillis: Int) {
        expiry?.cancel()
        expiry = scope.launch {
            delay(timeoutMillis.toLong())
            listener.onExpired(this@PlacementState)
        }
    }

    fun cancelExpiry() {
        expiry?.cancel()
    }

    interface StateListener {
        fun onExpired(state: PlacementState)
    }
}

/** Marks a placement's preloaded ad ready once its page is. */
internal class PlacementCallback(private val state: PlacementState) : () -> Unit {
    override fun invoke() {
        state.isReady = true
    }
}

package app.flow

import app.vast.VastAd
import com.draratix.android.sdk.utility.DraraTixLog
import network.RequestService

/**
 * The tracking of a VAST video: each playback event fetches the URLs [vastAd] gives for it, and a
 * click-through fetches its click-tracking URLs.
 */
internal class VastLoadEvent(
    private val vastAd: VastAd,
    private val networkController: RequestService
) : PlaybackTracking() {

    override suspend fun track(event: String) {
        val urls = if (event == CLICK) {
            vastAd.getClickTrackingUrls()
        } else {
            vastAd.trackingEvents.filter { it.event == event }.map { it.url }
        }
        // A failed request is only logged; the other URLs are still fetched.
        urls.forEach { url ->
            if (!networkController.fetch(url).isSuccess()) {
                DraraTixLog.e("Error sending vast tracking $event for url $url")
            }
        }
    }
}

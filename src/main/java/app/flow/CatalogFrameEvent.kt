package app.flow

import app.event.EventRecorder
import com.draratix.android.sdk.assert_.ThreadAssert
import org.json.JSONObject

/**
 * The tracking the catalog frame asked for in its trampoline: each playback event among
 * [trackingEvents] is posted to every URL of [trackingUrls] as {"event", "viewing_id"}.
 */
internal class CatalogFrameEvent(
    private val eventController: EventRecorder,
    private val trackingEvents: List<String>,
    private val trackingUrls: List<String>,
    private val viewingId: String,
    private val assert: ThreadAssert
) : PlaybackTracking() {

    override suspend fun track(event: String) {
        assert.runningOnMainThread()
        if (event !in trackingEvents) return
        trackingUrls.forEach { url ->
            eventController.recordPayload(url, JSONObject().put("event", event).put("viewing_id", viewingId))
        }
    }
}

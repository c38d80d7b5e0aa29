package app.timer

import app.event.EventRecorder
import app.timing.Ticker
import com.draratix.android.sdk.utility.DraraTixLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A Class to track the page load status
 *
 * This class is the default implementation of the status view for the SDK core
 *
 * @property urlToTrack: The URL that will be tracked
 * @property loadingRecorder: A Ticker object that is running when something is loading on the screen
 * @property loadingInBackgroundRecorder: A Ticker object that is running in the background when something is loading on the screen
 * @property onPageRecorder: A Ticker object that is running on the screen once something is shown
 * @property onPageBackgroundRecorder: A Ticker object that is running on the background once something is shown
 * @property eventController: Records the collected event data for [urlToTrack]
 * @property scope: The scope that the methods of this class will run on
 */
internal class PageLoadTracker(
    private val urlToTrack: String,
    private val loadingRecorder: Ticker,
    private val loadingInBackgroundRecorder: Ticker,
    private val onPageRecorder: Ticker,
    private val onPageBackgroundRecorder: Ticker,
    private val eventController: EventRecorder,
    private val scope: CoroutineScope
) : LoadStatusView, CoroutineScope {

    /**
     * Flag that is used to see if a placement is currently loading
     */
    private var loading = false

    /**
     * Flag that is used to see if a placement is currently shown on the screen.
     */
    private var onPage = false

    /**
     * Event data to be tracked, a default "loaded" reason is set but this can be altered by the calls to setStatus
     */
    private var eventData: MutableMap<String, Any> = mutableMapOf("reason" to "loaded")

    /**
     * The context used to launch coroutines, taken from [scope]
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Sets loading first; setStatus and setInForeground act on the loading pair only while this flag
     * is true.
     */
    override fun setLoading(inForeground: Boolean) {
        loading = true
        toggleRecorders(inForeground, loadingRecorder, loadingInBackgroundRecorder)
    }

    override fun setStatus(reason: LoadStatusView.LoadStatus) {
        if (loading) {
            loading = false
            // buildEventData refreshes both time maps, then reason.value replaces the default
            // "loaded" reason.
            buildEventData()["reason"] = reason.value
            loadingInBackgroundRecorder.pause()
            loadingRecorder.pause()
        }
    }

    override fun setShown(inForeground: Boolean) {
        onPage = true
        toggleRecorders(inForeground, onPageRecorder, onPageBackgroundRecorder)
    }

    override fun leavePage() {
        onPage = false
        onPageRecorder.pause()
        onPageBackgroundRecorder.pause()
    }

    /**
     * Only pairs whose phase flag is still set are switched between foreground and background.
     */
    override fun setInForeground(inForeground: Boolean) {
        if (loading) {
            toggleRecorders(inForeground, loadingRecorder, loadingInBackgroundRecorder)
        }

        if (onPage) {
            toggleRecorders(inForeground, onPageRecorder, onPageBackgroundRecorder)
        }
    }

    override fun close() {
        // buildEventData recomputes the times on each call, so the logged JSON can differ slightly
        // from the payload recorded later.
        DraraTixLog.d(JSONObject(buildEventData()).toString())
        // Recording runs asynchronously on scope, so close returns before the payload is recorded.
        launch {
            eventController.recordPayload(urlToTrack, JSONObject(buildEventData()))
        }
    }

    private fun toggleRecorders(
        inForeground: Boolean,
        foregroundRecorder: Ticker,
        backgroundRecorder: Ticker
    ) {
        // One ticker of the pair is started and the other paused, so a span of time is counted as
        // foreground or background, not both.
        if (inForeground) {
            foregroundRecorder.start()
            backgroundRecorder.pause()
        } else {
            foregroundRecorder.pause()
            backgroundRecorder.start()
        }
    }
    /**
     * Builds the event data that will be sent with the recorded event.
     */
    private fun buildEventData(): MutableMap<String, Any> {
        // Elapsed values are divided by 1000.0, e.g. 2500 becomes 2.5.
        eventData["page_load_time"] = mapOf(
            "foreground" to loadingRecorder.getElapsed() / 1000.0,
            "background" to loadingInBackgroundRecorder.getElapsed() / 1000.0
        )
        eventData["time_on_page"] = mapOf(
            "foreground" to onPageRecorder.getElapsed() / 1000.0,
            "background" to onPageBackgroundRecorder.getElapsed() / 1000.0
        )
        return eventData
    }
}

/*
 * Creates one PageLoadTracker per URL, all sharing this factory's event recorder and coroutine
 * scope.
 */
package app.timer

import app.event.EventRecorder
import app.timing.Stopwatch
import kotlinx.coroutines.CoroutineScope

class PageLoadTrackerFactory(
    private val eventController: EventRecorder,
    private val coroutineScope: CoroutineScope
) : LoadStatusFactory {
    override fun createLoadStatusView(urlToTrack: String): LoadStatusView {
        // Each call builds four new Stopwatches, so no two trackers share a timer.
        return PageLoadTracker(
            urlToTrack,
            Stopwatch(),
            Stopwatch(),
            Stopwatch(),
            Stopwatch(),
            eventController,
            coroutineScope
        )
    }
}

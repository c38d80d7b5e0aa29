package app.measurement

import app.timer.TimedLoader
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONObject

/**
 * The [TimedLoader] implementation that reports video progress to [mediaEvents].
 */
class VideoEventsReporter(private val mediaEvents: m0.b_2, private val volume: Float): TimedLoader {

    override suspend fun awaitStart() {
        DraraTixLog.d("onStart")
        try {
            // Passes volume and 1f to mediaEvents.a; IllegalArgumentException and
            // IllegalStateException are logged, not rethrown.
            mediaEvents.a(volume, 1f)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error notifying video start with error msg - ${e.localizedMessage}")
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video start with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun begin() {
        DraraTixLog.d("onFirstQuartile")
        try {
            // Each progress method checks mediaEvents.a with p0.c_2.b before sending; an
            // IllegalStateException from the check or the send is logged and only that event is
            // dropped.
            p0.c_2.b(mediaEvents.a)
            val publisher = mediaEvents.a.e
            // Sends "firstQuartile" with no data object. The methods below do the same: pause
            // sends "midpoint", finish "thirdQuartile", retry "complete", prepare "pause",
            // initialize "resume", release "skipped".
            n0.f_2.a.a(publisher.c(), "firstQuartile", null as JSONObject?)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video firstQuartile with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun pause() {
        DraraTixLog.d("onMidPoint")
        try {
            p0.c_2.b(mediaEvents.a)
            val publisher = mediaEvents.a.e
            n0.f_2.a.a(publisher.c(), "midpoint", null as JSONObject?)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video midpoint with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun finish() {
        DraraTixLog.d("onThirdQuartile")
        try {
            p0.c_2.b(mediaEvents.a)
            val publisher = mediaEvents.a.e
            n0.f_2.a.a(publisher.c(), "thirdQuartile", null as JSONObject?)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video thirdQuartile with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun retry() {
        DraraTixLog.d("onComplete")
        try {
            p0.c_2.b(mediaEvents.a)
            val publisher = mediaEvents.a.e
            n0.f_2.a.a(publisher.c(), "complete", null as JSONObject?)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video complete with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun prepare() {
        DraraTixLog.d("onPause")
        try {
            p0.c_2.b(mediaEvents.a)
            val publisher = mediaEvents.a.e
            n0.f_2.a.a(publisher.c(), "pause", null as JSONObject?)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video pause with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun initialize() {
        DraraTixLog.d("onResume")
        try {
            p0.c_2.b(mediaEvents.a)
            val publisher = mediaEvents.a.e
            n0.f_2.a.a(publisher.c(), "resume", null as JSONObject?)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video resume with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun release() {
        DraraTixLog.d("onSkip")
        try {
            p0.c_2.b(mediaEvents.a)
            val publisher = mediaEvents.a.e
            n0.f_2.a.a(publisher.c(), "skipped", null as JSONObject?)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video skipped with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun resume() {
        DraraTixLog.d("onClick")
        try {
            // Click goes through mediaEvents.a with CLICK instead of the publisher path; both
            // exception types are logged.
            mediaEvents.a(m0.a_2.CLICK)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video adUserInteraction with error msg - ${e.localizedMessage}")
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error notifying video adUserInteraction with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * The remaining TimedLoader callbacks report nothing.
     */
    override suspend fun stop() {
    }

    override suspend fun cancel() {
    }

    override suspend fun reset() {
    }

    override suspend fun update(elapsed: Long) {
    }

    override suspend fun clear() {
    }

    override suspend fun restart() {
    }
}

/*
 * Reports video playback callbacks for an Open Measurement session. Start goes through
 * MediaEvents.start with the duration given at construction, and a click goes through
 * adUserInteraction. Progress and state changes are sent by name through OmJsBridge to the WebView
 * of the session holder of the MediaEvents object. Every reporting method logs a debug tag first
 * and logs the exception types it catches, so a failed report never stops the caller's playback
 * flow. VastAdSession.createVideoEvents creates it, and the remaining callbacks do nothing.
 */
package app.measurement

import app.timer.VideoEventListener
import com.draratix.android.sdk.utility.DraraTixLog
import omcheck.OmValidator
import omcore.OmJsBridge
import omsdk.InteractionType
import omsdk.MediaEvents

/**
 * The [VideoEventListener] implementation that reports video progress to [mediaEvents].
 */
class VideoEventsReporter(private val mediaEvents: MediaEvents, private val duration: Float): VideoEventListener {

    /**
     * Unlike the progress methods, no checkRunning call is made here before the report.
     */
    override suspend fun onStart() {
        DraraTixLog.d("onStart")
        try {
            // Passes duration and 1f to mediaEvents.start; IllegalArgumentException and
            // IllegalStateException are logged, not rethrown.
            mediaEvents.start(duration, 1f)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error notifying video start with error msg - ${e.localizedMessage}")
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video start with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun onFirstQuartile() {
        DraraTixLog.d("onFirstQuartile")
        try {
            // Each progress method checks mediaEvents.adSession with checkRunning before sending; an
            // IllegalStateException from the check or the send is logged and only that event is
            // dropped.
            OmValidator.checkRunning(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.sessionHolder
            // Sends "firstQuartile" with no data object. The methods below do the same: pause
            // sends "pause", onThirdQuartile "thirdQuartile", onComplete "complete", onMidpoint
            // "midpoint", resume "resume", onSkip "skipped".
            OmJsBridge.instance.callMethod(publisher.getWebView(), "firstQuartile", null)
        } catch (e: IllegalStateException) {
            // Only IllegalStateException is caught in the progress methods; any other exception
            // from the bridge call reaches the caller.
            DraraTixLog.e("Error notifying video firstQuartile with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun onMidpoint() {
        DraraTixLog.d("onMidPoint")
        try {
            // The running check is repeated on every call, so events sent after the session stops
            // are logged and dropped instead of being sent.
            OmValidator.checkRunning(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.sessionHolder
            OmJsBridge.instance.callMethod(publisher.getWebView(), "midpoint", null)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video midpoint with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun onThirdQuartile() {
        DraraTixLog.d("onThirdQuartile")
        try {
            OmValidator.checkRunning(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.sessionHolder
            OmJsBridge.instance.callMethod(publisher.getWebView(), "thirdQuartile", null)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video thirdQuartile with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun onComplete() {
        DraraTixLog.d("onComplete")
        try {
            OmValidator.checkRunning(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.sessionHolder
            OmJsBridge.instance.callMethod(publisher.getWebView(), "complete", null)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video complete with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * Pause and resume use the same bridge path as the quartile events; no paused state is kept
     * here, so repeated calls each send an event.
     */
    override suspend fun pause() {
        DraraTixLog.d("onPause")
        try {
            OmValidator.checkRunning(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.sessionHolder
            OmJsBridge.instance.callMethod(publisher.getWebView(), "pause", null)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video pause with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun resume() {
        DraraTixLog.d("onResume")
        try {
            OmValidator.checkRunning(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.sessionHolder
            OmJsBridge.instance.callMethod(publisher.getWebView(), "resume", null)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video resume with error msg - ${e.localizedMessage}")
        }
    }

    override suspend fun onSkip() {
        DraraTixLog.d("onSkip")
        try {
            OmValidator.checkRunning(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.sessionHolder
            // The event name here is "skipped", not the method's name.
            OmJsBridge.instance.callMethod(publisher.getWebView(), "skipped", null)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video skipped with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * No running check is made here; both exception types that adUserInteraction may throw are
     * logged.
     */
    override suspend fun onClick() {
        DraraTixLog.d("onClick")
        try {
            // Click goes through adUserInteraction with CLICK instead of the publisher path; both
            // exception types are logged.
            mediaEvents.adUserInteraction(InteractionType.CLICK)
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error notifying video adUserInteraction with error msg - ${e.localizedMessage}")
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error notifying video adUserInteraction with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * The remaining VideoEventListener callbacks report nothing.
     */
    override suspend fun onClose() {
    }

    override suspend fun cancel() {
    }

    override suspend fun reset() {
    }

    /**
     * The body is empty, so callers that await this delay resume at once without waiting.
     */
    override suspend fun delay(millis: Long) {
    }

    /**
     * For VAST sessions, the impression is reported by VastAdSession.startSession, not by this
     * callback.
     */
    override suspend fun onImpression() {
    }

    override suspend fun onError() {
    }
}

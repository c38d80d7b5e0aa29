package app.flow

import app.timer.VideoEventListener

/**
 * A [VideoEventListener] that reports the playback of a video ad as VAST tracking events: each call
 * stands for one event, which [track] reports.
 */
internal abstract class PlaybackTracking : VideoEventListener {

    /** Reports [event], a VAST tracking event name such as "start" or "midpoint". */
    protected abstract suspend fun track(event: String)

    /** The video is ready to show. */
    override suspend fun onImpression() = track("impression")

    override suspend fun onStart() = track("start")

    override suspend fun onFirstQuartile() = track("firstQuartile")

    override suspend fun onMidpoint() = track("midpoint")

    override suspend fun onThirdQuartile() = track("thirdQuartile")

    override suspend fun onComplete() = track("complete")

    override suspend fun pause() = track("pause")

    override suspend fun resume() = track("resume")

    override suspend fun onSkip() = track("skip")

    /** The user clicked through the ad. */
    override suspend fun onClick() = track(CLICK)

    /** The video could not be played. */
    override suspend fun onError() = track("error")

    /** The ad ends. */
    override suspend fun onClose() = track("close")

    /** Resetting, cancelling and waiting report nothing. */
    override suspend fun reset() {
    }

    override suspend fun cancel() {
    }

    override suspend fun delay(millis: Long) {
    }

    companion object {
        /** The event of a click-through. */
        const val CLICK = "click"
    }
}

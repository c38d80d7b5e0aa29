package app.flow

import app.timer.TimedLoader

/**
 * A [TimedLoader] that reports the playback of a video ad as VAST tracking events: each call
 * stands for one event, which [track] reports.
 */
internal abstract class PlaybackTracking : TimedLoader {

    /** Reports [event], a VAST tracking event name such as "start" or "midpoint". */
    protected abstract suspend fun track(event: String)

    /** The video is ready to show. */
    override suspend fun initialize() = track("impression")

    override suspend fun awaitStart() = track("start")

    override suspend fun begin() = track("firstQuartile")

    override suspend fun prepare() = track("midpoint")

    override suspend fun finish() = track("thirdQuartile")

    override suspend fun retry() = track("complete")

    override suspend fun pause() = track("pause")

    override suspend fun resume() = track("resume")

    override suspend fun release() = track("skip")

    /** The user clicked through the ad. */
    override suspend fun complete() = track(CLICK)

    /** The video could not be played. */
    override suspend fun run() = track("error")

    /** The ad ends. */
    override suspend fun stop() = track("close")

    /** Resetting, cancelling and waiting report nothing. */
    override suspend fun reset() {
    }

    override suspend fun cancel() {
    }

    override suspend fun delay(j: Long) {
    }

    companion object {
        /** The event of a click-through. */
        const val CLICK = "click"
    }
}

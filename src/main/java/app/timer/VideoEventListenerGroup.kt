package app.timer

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The tracking of a video ad: every call reaches each listener added, in the order added.
 * Listeners added while a call is under way hear the calls after it.
 */
internal class VideoEventListenerGroup : VideoEventDispatcher {

    private val listeners = CopyOnWriteArrayList<VideoEventListener>()

    /** How many quartiles of the video (0 to 3) have been reported since the last [reset]. */
    private var quartilesReported = 0

    override suspend fun addListener(listener: VideoEventListener) {
        listeners.add(listener)
    }

    /**
     * The video is at [position] of [duration] (both in ms): each quartile it has reached since
     * the last report is reported once, in order, as [onFirstQuartile], [onMidpoint] and
     * [onThirdQuartile]. A duration not known yet reports nothing.
     */
    override suspend fun onProgress(duration: Long, position: Long) {
        if (duration <= 0) return
        while (quartilesReported < 3 && position * 4 >= duration * (quartilesReported + 1)) {
            quartilesReported++
            when (quartilesReported) {
                1 -> onFirstQuartile()
                2 -> onMidpoint()
                else -> onThirdQuartile()
            }
        }
    }

    /** Starts the tracking over: no quartile is reported yet. */
    override suspend fun reset() {
        quartilesReported = 0
        listeners.forEach { it.reset() }
    }

    override suspend fun onStart() = listeners.forEach { it.onStart() }
    override suspend fun onFirstQuartile() = listeners.forEach { it.onFirstQuartile() }
    override suspend fun cancel() = listeners.forEach { it.cancel() }
    override suspend fun onClick() = listeners.forEach { it.onClick() }
    override suspend fun delay(millis: Long) = listeners.forEach { it.delay(millis) }
    override suspend fun onThirdQuartile() = listeners.forEach { it.onThirdQuartile() }
    override suspend fun onImpression() = listeners.forEach { it.onImpression() }
    override suspend fun pause() = listeners.forEach { it.pause() }
    override suspend fun onMidpoint() = listeners.forEach { it.onMidpoint() }
    override suspend fun onSkip() = listeners.forEach { it.onSkip() }
    override suspend fun resume() = listeners.forEach { it.resume() }
    override suspend fun onComplete() = listeners.forEach { it.onComplete() }
    override suspend fun onError() = listeners.forEach { it.onError() }
    override suspend fun onClose() = listeners.forEach { it.onClose() }
}

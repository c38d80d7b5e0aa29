package app.timer

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The tracking of a video ad: every call reaches each loader attached, in the order attached.
 * Loaders attached while a call is under way hear the calls after it.
 */
internal class TimedLoaderGroup : TimedLoaderScheduler {

    private val loaders = CopyOnWriteArrayList<TimedLoader>()

    /** How many quartiles of the video (0 to 3) have been reported since the last [reset]. */
    private var quartilesReported = 0

    override suspend fun attachTo(timedLoader: TimedLoader) {
        loaders.add(timedLoader)
    }

    /**
     * The video is at [position] of [duration] (both in ms): each quartile it has reached since
     * the last report is reported once, in order, as [begin] (first quartile), [prepare] (midpoint)
     * and [finish] (third quartile). A duration not known yet reports nothing.
     */
    override suspend fun scheduleWithin(duration: Long, position: Long) {
        if (duration <= 0) return
        while (quartilesReported < 3 && position * 4 >= duration * (quartilesReported + 1)) {
            quartilesReported++
            when (quartilesReported) {
                1 -> begin()
                2 -> prepare()
                else -> finish()
            }
        }
    }

    /** Starts the tracking over: no quartile is reported yet. */
    override suspend fun reset() {
        quartilesReported = 0
        loaders.forEach { it.reset() }
    }

    override suspend fun awaitStart() = loaders.forEach { it.awaitStart() }
    override suspend fun begin() = loaders.forEach { it.begin() }
    override suspend fun cancel() = loaders.forEach { it.cancel() }
    override suspend fun complete() = loaders.forEach { it.complete() }
    override suspend fun delay(j: Long) = loaders.forEach { it.delay(j) }
    override suspend fun finish() = loaders.forEach { it.finish() }
    override suspend fun initialize() = loaders.forEach { it.initialize() }
    override suspend fun pause() = loaders.forEach { it.pause() }
    override suspend fun prepare() = loaders.forEach { it.prepare() }
    override suspend fun release() = loaders.forEach { it.release() }
    override suspend fun resume() = loaders.forEach { it.resume() }
    override suspend fun retry() = loaders.forEach { it.retry() }
    override suspend fun run() = loaders.forEach { it.run() }
    override suspend fun stop() = loaders.forEach { it.stop() }
}

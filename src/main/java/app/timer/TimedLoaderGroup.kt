package app.timer

/**
 * The tracking of a video ad: every call reaches each loader attached, in the order attached.
 */
internal class TimedLoaderGroup : TimedLoaderScheduler {

    private val loaders = mutableListOf<TimedLoader>()

    override suspend fun attachTo(timedLoader: TimedLoader) {
        loaders.add(timedLoader)
    }

    /** Each loader waits for the video to start, then runs until the video ends. */
    override suspend fun scheduleWithin(j: Long, j2: Long) {
        loaders.forEach { it.delay(j) }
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
    override suspend fun reset() = loaders.forEach { it.reset() }
    override suspend fun resume() = loaders.forEach { it.resume() }
    override suspend fun retry() = loaders.forEach { it.retry() }
    override suspend fun run() = loaders.forEach { it.run() }
    override suspend fun stop() = loaders.forEach { it.stop() }
}

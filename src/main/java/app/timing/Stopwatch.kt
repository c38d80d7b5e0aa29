/*
 * Measures elapsed milliseconds across several start/pause runs, using an injectable clock that
 * defaults to SystemClock.elapsedRealtime.
 */
package app.timing

class Stopwatch(private val elapsedRealTime : () -> Long = ElapsedRealtimeSupplier): Ticker {
    private var startMillis: Long = 0L
    private var accumulatedMillis: Long = 0L
    private var running: Boolean = false

    override fun getElapsed(): Long {
        // Example: start at 1000, pause at 1500, start at 2000; a read at 2300 gives 500 + 300 =
        // 800.
        return if (running) accumulatedMillis + (elapsedRealTime() - startMillis) else accumulatedMillis
    }

    override fun start() {
        if (!running) {
            running = true
            startMillis = elapsedRealTime()
        }
    }

    override fun pause() {
        if (running) {
            running = false
            accumulatedMillis += elapsedRealTime() - startMillis
        }
    }
}

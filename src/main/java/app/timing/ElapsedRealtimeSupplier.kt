/*
 * Supplies SystemClock.elapsedRealtime, milliseconds since boot including deep sleep, as a
 * function.
 */
package app.timing

import android.os.SystemClock

object ElapsedRealtimeSupplier : () -> Long {
    override fun invoke(): Long {
        return SystemClock.elapsedRealtime()
    }
}

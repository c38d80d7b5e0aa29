/*
 * Every 200 ms, updates the remaining-time label and, while the skip overlay is attached, its
 * countdown text, skippable state and visibility, all derived from videoView's position and
 * duration. The loop has no exit condition and stops when its coroutine is cancelled at the delay.
 */
package app.actions

import android.view.View
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixVastViewController
import kotlinx.coroutines.delay

/**
 * Main update loop for countdown and skip timer UI
 */
internal suspend fun DraraTixVastViewController.countdownLoop() {
    while (true) {
        videoController.let {
            val timeLeftMs = videoView.duration - videoView.currentPosition

            // A negative remaining time leaves the previous label text in place.
            if (timeLeftMs >= 0) {
                it.timeText.text = it.timeFormat.format(timeLeftMs)
            }
            overlayView?.apply {
                if (parent != null) {
                    val currentPositionMS = videoView.currentPosition
                    val remainingDurationMS = videoView.duration - videoView.currentPosition
                    threadAssert.runningOnMainThread()
                    lastPositionMs = currentPositionMS
                    lastRemainingMs = remainingDurationMS

                    val untilSkipMS = skipTimeMs - currentPositionMS
                    // Example: 1200 ms until skip gives (2199 / 1000) * 1000 = 2000, shown as two
                    // seconds, while exactly 1000 stays 1000.
                    if (untilSkipMS > 0) {
                        // Round up to the next whole second
                        val countdown = countdownFormat.format((untilSkipMS + 999) / 1000 * 1000)
                        skipText.text = context.getString(R.string.draratix_skip_in_time, countdown)
                    } else {
                        skipText.text = context.getString(R.string.draratix_skip_ad)
                        isClickable = true
                        // isSkippable makes this block run once; keepVisible pins an already
                        // visible overlay so the hide check below passes over it.
                        if (!isSkippable) {
                            isSkippable = true
                            if (skipTimeMs != 0 && listener != null) {
                                listener!!.onSkipAvailable()
                            }
                            if (visibility == View.VISIBLE) {
                                keepVisible = true
                            }
                        }
                    }

                    // Show the skip control during the first three seconds after the skip time
                    val sinceSkipMS = currentPositionMS - skipTimeMs
                    // With skipTimeMs 5000, positions 5000 through 7999 force the overlay visible
                    // and call onShown on every tick.
                    if (sinceSkipMS in 0..2999) {
                        visibility = View.VISIBLE
                        listener!!.onShown()
                    }
                    // wasHidden limits this to a single hide and onHidden call.
                    if ((currentPositionMS - skipTimeMs > 3000 || remainingDurationMS in 1..999) && !wasHidden && !keepVisible) {
                        visibility = View.GONE
                        listener!!.onHidden()
                        wasHidden = true
                    }
                }
            }

            delay(200)
        }
    }
}

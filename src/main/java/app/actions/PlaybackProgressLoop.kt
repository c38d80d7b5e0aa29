/*
 * Every 500 ms, passes the video's duration and current position, widened to Long, to
 * trackingDelegate.onProgress until the coroutine is cancelled.
 */
package app.actions

import com.draratix.android.sdk.activity.DraraTixVastViewController
import kotlinx.coroutines.delay

/**
 * Continuous loop for tracking playback progress
 */
internal suspend fun DraraTixVastViewController.playbackProgressLoop() {
    while (true) {
        val duration = videoView.duration
        val position = videoView.currentPosition
        trackingDelegate.onProgress(duration.toLong(), position.toLong())
        delay(500)
    }
}

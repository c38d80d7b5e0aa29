/*
 * Closes a VAST video. It stops audio focus monitoring and jobs, reports final progress and
 * optional completion to tracking, and hides the player controls. It then shows the thank-you page
 * in the web view, or reports a network error when there is no URL. The onVideoFinished extension
 * runs it with its completed flag as finishOnComplete.
 */
package app.actions

import android.view.View
import android.widget.Toast
import com.draratix.android.sdk.activity.DraraTixVastViewController
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.launch

class VastCloseLambda(
    private val presenter: DraraTixVastViewController,
    private val finishOnComplete: Boolean
) {
    suspend operator fun invoke() {
        presenter.setAudioFocusMonitoring(false)
        presenter.cancelJobs()
        presenter.openMeasurementController?.reset()
        // Progress is reported from the video view's duration and current position while they
        // still hold the final values. The view is hidden only at the end.
        presenter.trackingDelegate.onProgress(
            presenter.videoView.duration.toLong(),
            presenter.videoView.currentPosition.toLong()
        )
        // Only a completed video sends onComplete. A skipped one (false) reports just the
        // progress.
        if (finishOnComplete) {
            presenter.trackingDelegate.onComplete()
        }
        presenter.openMeasurementController?.clear()
        presenter.videoController.visibility = View.GONE
        presenter.overlayView?.visibility = View.GONE
        presenter.learnMoreButton?.visibility = View.GONE
        // Asserts the main thread before the web view is shown and loaded.
        presenter.threadAssert.runningOnMainThread()
        val thankYouUrl = presenter.thankYouUrl
        (thankYouUrl?.let {
            presenter.webView.visibility = View.VISIBLE
            presenter.webView.loadUrl(it)
            // The timeout check runs in a coroutine on the controller's scope, kept in scopeJob.
            presenter.scopeJob = presenter.launch { presenter.thankYouTimeoutCheck(this) }
            it
        }).let {
            // With no URL, a network error is reported, unless the activity is already finishing.
            if (it == null && !presenter.activity.isFinishing) {
                val networkErrorMessage = "There was a problem with the network call."
                presenter.activity.let {
                    Toast.makeText(
                        it.applicationContext,
                        networkErrorMessage,
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                DraraTixLog.d("Error with call to catalog frame for vast")
                // The error handler is launched in its own coroutine, so close goes on without
                // waiting for it.
                presenter.launch {
                    presenter.unknownErrorHandler()
                }
            }
        }
        presenter.offerCancelAlertDialog?.dismiss()
        // The video view is hidden last, after any cancel dialog is dismissed.
        if (presenter.videoView.visibility == View.VISIBLE) {
            presenter.videoView.visibility = View.GONE
        }
    }
}

/**
 * The video ended, [completed] or skipped: the controls go and the thank-you page shows.
 */
internal suspend fun DraraTixVastViewController.onVideoFinished(completed: Boolean) = VastCloseLambda(this, completed)()

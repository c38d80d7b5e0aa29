/*
 * Waits eight seconds, then, if the given scope is still active and the web view has not reached
 * 100 percent load progress, logs an exiting-ad error and shows the error dialog.
 */
package app.actions

import com.draratix.android.sdk.activity.DraraTixVastViewController
import com.draratix.android.sdk.utility.HyprErrorType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Background check for thank you page load timeout
 */
internal suspend fun DraraTixVastViewController.thankYouTimeoutCheck(scope: CoroutineScope) {
    delay(8000)
    
    if (scope.isActive && webView.progress != 100) {
        clientErrorController.logMessage(
            HyprErrorType.HYPRErrorExitingAd,
            "Error loading the thank you page for vast.",
            2
        )
        showErrorDialog()
    }
}

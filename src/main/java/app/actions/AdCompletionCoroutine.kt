/*
 * Finishes an ad from its completion result: a success sets isPayoutComplete and reports progress,
 * a failure is logged twice, and both then reach the shared close at the end.
 */
package app.actions

import app.event.CloseEventType
import app.event.CompletionResult
import app.event.CompletionState
import com.draratix.android.sdk.activity.DraraTixWebTrafficViewController
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.HyprErrorType

internal suspend fun DraraTixWebTrafficViewController.adCompletionCoroutine(result: CompletionResult) {
    when (result) {
        is CompletionResult.CompletionSuccess -> {
          isPayoutComplete = true
            // COMPLETED is always reported before PAYOUT_COMPLETE, so tracking sees that order.
            adProgressTracking.reportCompletion(CompletionState.COMPLETED)
            adProgressTracking.reportCompletion(CompletionState.PAYOUT_COMPLETE)
        }
        is CompletionResult.CompletionFailure -> {
            // trimMargin drops the indentation and the | on the second line, but the line break
            // stays inside the message.
            val errorMessage = """Error handling ad completion with RESULT CODE: ${result.resultCode} 
              |and ERROR MSG: ${result.message}""".trimMargin()
            clientErrorController.logMessage(
                HyprErrorType.HYPRErrorExitingAd,
                errorMessage,
                2
            )
            DraraTixLog.e(errorMessage)
        }
    }

    // Runs for both outcomes: mark the ad done and close it without the thank-you page
    setAdCompleted(true)
    reportAdClosedAction(CloseEventType.COMPLETE_NO_THANK_YOU)
}

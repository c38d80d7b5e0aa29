/*
 * Marks the payout complete on the controller, then reports PAYOUT_COMPLETE to ad progress
 * tracking.
 */
package app.actions

import app.event.CompletionState
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog

class PayoutCompleteLambda(
    private val controller: DraraTixBaseViewController
) {
    suspend operator fun invoke() {
        DraraTixLog.d("payoutComplete")
        // Set first, so anything reached through reportCompletion already reads it true.
        controller.isPayoutComplete = true

        controller.adProgressTracking.reportCompletion(CompletionState.PAYOUT_COMPLETE)
    }
}

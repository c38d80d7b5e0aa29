/*
 * Marks the ad completed and closable, blocks further dialogs, dismisses any cancel dialog still
 * showing, then reports the COMPLETED state to progress tracking.
 */
package app.actions

import app.event.CompletionState
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Handler for ad completion event
 */
internal suspend fun DraraTixBaseViewController.adCompletedHandler() {
    DraraTixLog.d("adCompleted")
    
    setAdCompleted(true)
    closable = true
    disableDialog = true
    
    // Dismiss any showing dialog
    offerCancelAlertDialog?.dismiss()
    offerCancelAlertDialog = null
    
    adProgressTracking.reportCompletion(CompletionState.COMPLETED)
}

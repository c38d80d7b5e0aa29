/*
 * Logs the abort reason, reports a close event chosen from that reason, then finishes the ad
 * experience.
 */
package app.actions

import app.event.CloseEventType
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Abort handler with configurable reason
 */
internal suspend fun DraraTixBaseViewController.abortHandler(reason: String) {
    DraraTixLog.d("abort($reason)")
    
    adProgressTracking.apply {
        // Only the exact string presentDialog maps to PRESENT_DIALOG_OK; any other reason is
        // reported as ABORT.
        when (reason) {
            "presentDialog" -> reportClose(CloseEventType.PRESENT_DIALOG_OK)
            else -> reportClose(CloseEventType.ABORT)
        }
    }
    
    finishAdExperience()
}

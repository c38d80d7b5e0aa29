package app.actions

import app.event.CloseEventType
import com.draratix.android.sdk.activity.DraraTixVastViewController

/**
 * Reports an ad close with an unknown reason
 */
internal suspend fun DraraTixVastViewController.unknownErrorHandler() {
    // Dialogs are disabled before the close is reported as UNKNOWN.
    disableDialog = true
    reportAdClosedAction(CloseEventType.UNKNOWN)
}

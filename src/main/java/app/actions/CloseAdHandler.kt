/*
 * Reports a close through reportAdClosedAction with the CLOSE_AD event type.
 */
package app.actions

import app.event.CloseEventType
import com.draratix.android.sdk.activity.DraraTixBaseViewController

/**
 * Handler for close ad action
 */
internal suspend fun DraraTixBaseViewController.closeAdHandler() {
    reportAdClosedAction(CloseEventType.CLOSE_AD)
}

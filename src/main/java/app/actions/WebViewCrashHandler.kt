package app.actions

import app.event.CloseEventType
import com.draratix.android.sdk.activity.DraraTixBaseViewController

/**
 * Sets disableDialog before reporting the close, with the type WEBVIEW_CRASHED.
 */
internal suspend fun DraraTixBaseViewController.webViewCrashHandler() {
    disableDialog = true
    reportAdClosedAction(CloseEventType.WEBVIEW_CRASHED)
}

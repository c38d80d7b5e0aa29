package app.actions

import com.draratix.android.sdk.activity.DraraTixBaseViewController

/**
 * Forwards only the fixed name "clearBrowserRequest" to a, with no other arguments.
 */
internal suspend fun DraraTixBaseViewController.ClearBrowserRequestCoroutine() = a("clearBrowserRequest")

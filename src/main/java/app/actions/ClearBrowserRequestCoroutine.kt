package app.actions

import com.draratix.android.sdk.activity.DraraTixBaseViewController

/**
 * Publishes only the fixed name "clearBrowserRequest" to the ad's view model, with no data.
 */
internal suspend fun DraraTixBaseViewController.ClearBrowserRequestCoroutine() = publishEvent("clearBrowserRequest")

/*
 * On a pageReady message, logs it and has powerSaveMode dispatch the current power state to the
 * controller's webView.
 */
package app.actions

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog

class PageReadyLambda(
    private val controller: DraraTixBaseViewController
) {
    operator fun invoke() {
        DraraTixLog.d("pageReady received")
        controller.powerSaveMode.dispatchPowerState(controller.webView)
    }
}

/*
 * Logs the session end and clears the open measurement controller when one is present, skipping it
 * when null.
 */
package app.actions

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Handler for OMSDK session end
 */
internal suspend fun DraraTixBaseViewController.omSessionEndHandler() {
    DraraTixLog.d("endOMSession")
    openMeasurementController?.clear()
}

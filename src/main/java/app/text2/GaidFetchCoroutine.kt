/*
 * Asks gaidController for the advertising id and, when one is found, stores it and its
 * limit-tracking flag on the collector for later serializeAsync calls; an unavailable result is
 * only logged.
 */
package app.text2

import android.content.Context
import app.ads.core.AdIdResult
import com.draratix.android.sdk.utility.DraraTixLog

internal suspend fun DeviceInfoCollector.fetchGaid(context: Context) {
    val gaidResult = gaidController.fetchAdvertisingId(context)
    if (gaidResult is AdIdResult.AdIdFound) {
        gaid = gaidResult.googleAdId
        adIdOptedOut = gaidResult.limitAdTracking
    } else if (gaidResult is AdIdResult.AdIdUnavailable) {
        DraraTixLog.d("gaid fetched failed")
    }
}

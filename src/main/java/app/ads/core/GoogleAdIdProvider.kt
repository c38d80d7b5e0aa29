/*
 * Fetches the advertising identifier from Google Play Services on the IO dispatcher and wraps it
 * in an AdIdResult. The private lookup turns any thrown error into null. The public method maps a
 * null info or a null id to the shared unavailable result, so a failed lookup reaches the caller
 * as that result rather than as an exception.
 */
package app.ads.core

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implements the process of retrieving the AdId using Google Play Services.
 */
internal class GoogleAdIdProvider private constructor(): AdIdProvider {

    override suspend fun fetchAdvertisingId(context: Context): AdIdResult = withContext(Dispatchers.IO) {
        getAdvertisingIdInfo(context)?.let { adIdInfo ->
            adIdInfo.id?.let { AdIdResult.AdIdFound(it, adIdInfo.isLimitAdTrackingEnabled) }
        } ?: AdIdResult.AdIdUnavailable.instance
    }

    /**
     * The two specific catches come first so each gets its own log line; any other Throwable,
     * errors included, is also logged and yields null.
     */
    private fun getAdvertisingIdInfo(context: Context): AdvertisingIdClient.Info? {
        var adIdInfo: AdvertisingIdClient.Info? = null
        try {
            adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: GooglePlayServicesNotAvailableException) {
            DraraTixLog.d("Google Play Services not available on device.")
        } catch (e: NoClassDefFoundError) {
            DraraTixLog.d("Google Play Services not linked.")
        } catch (t: Throwable) {
            DraraTixLog.d("There was a problem retrieving GAID: $t ")
        }

        return adIdInfo
    }

    companion object {
        val instance = GoogleAdIdProvider()
    }
}

package app.ads.core

import android.content.Context

/**
 * Gives the device's advertising id.
 */
interface AdIdProvider {
    suspend fun fetchAdvertisingId(context: Context): AdIdResult
}

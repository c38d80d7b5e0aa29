package com.draratix.android.sdk.utility

import com.draratix.android.BuildConfig

/**
 * The ad server's base URL: BuildConfig.baseUrlHttps, unless the system property
 * draratix.baseUrl points the SDK elsewhere, such as a server on this machine.
 */
object DraraTixProperties {
    const val BASE_URL_PROPERTY = "draratix.baseUrl"

    @JvmStatic
    fun getBaseUrl(): String = System.getProperty(BASE_URL_PROPERTY) ?: BuildConfig.baseUrlHttps
}

/*
 * Test hooks over DefaultConfig. When no controller is set, clearCache does nothing, the JS
 * version is null and consent is unknown.
 */
package com.draratix.android.sdk.utility

import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.draratix.android.sdk.consent.ConsentStatus
import app.core.DefaultConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Keep
object DraraTixInternalHelper {

    @VisibleForTesting
    fun clearCache() {
        // This is fire-and-forget: the clear runs on the IO dispatcher in the controller's scope,
        // so it may not have finished when this returns.
        DefaultConfig.controller?.let { controller ->
            controller.launch(Dispatchers.IO) {
                controller.clearCache()
            }
        }
    }

    @VisibleForTesting
    suspend fun getAdCacheState(): Map<String, Boolean> {
        return DefaultConfig.adCacheState()
    }

    @VisibleForTesting
    fun getSharedJSVersion(): Int? {
        // Null if any link in the chain is null.
        return DefaultConfig.controller?.applicationModule?.platformData?.jsVersion
    }

    @VisibleForTesting
    fun getConsentStatus(): ConsentStatus {
        return DefaultConfig.controller?.applicationModule?.consentStore?.status ?: ConsentStatus.CONSENT_STATUS_UNKNOWN
    }
}

/*
 * Maps each consent choice to a fixed integer code, read back through getConsent.
 */
package com.draratix.android.sdk.consent

import androidx.annotation.Keep

@Keep
enum class ConsentStatus(private val consent: Int) {

    CONSENT_STATUS_UNKNOWN(0),
    CONSENT_GIVEN(1),
    CONSENT_DECLINED(2);
    
    fun getConsent(): Int {
        return consent
    }
}

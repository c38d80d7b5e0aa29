/*
 * Declares the public contract that DraraTix implements: read-only initialization state and
 * placements, placement lookup, two initialize overloads, session token access and setters for
 * consent, Unity version and mediation provider. Completion or failure of initialization is
 * reported through DraraTixInitializationListener, which callers may pass as null.
 */
package com.draratix.android.sdk.core

import android.content.Context
import androidx.annotation.Keep
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.placement.Placement

@Keep
interface DraraTixIf {

    @Keep
    interface DraraTixInitializationListener {
        fun initializationComplete()

        fun initializationFailed()
    }

    val initializationState: DraraTixState
    
    val placements: Set<Placement>

    fun getPlacement(placementName: String) : Placement

    /**
     * Without a consent argument, DraraTix passes CONSENT_STATUS_UNKNOWN.
     */
    fun initialize(
            context: Context,
            distributorId: String?,
            userId: String?,
            listener: DraraTixInitializationListener?
    )

    /**
     * Lets the caller supply consent at start; setConsentStatus can change it later, but in
     * DraraTix only once core exists.
     */
    fun initialize(
            context: Context,
            distributorId: String?,
            userId: String?,
            consentStatus: ConsentStatus,
            listener: DraraTixInitializationListener?
    )

    /**
     * In DraraTix this is null when initialization is not complete or the key cannot be read.
     */
    fun sessionToken(): String?

    fun setConsentStatus(consentStatus: ConsentStatus)

    fun setUnityVersion(version: String?)

    fun setMediationProvider(mediator: String?, mediatorSDKVersion: String?, adapterVersion: String?)
}

/*
 * Exposes a single process-wide facade that forwards every call to a DraraTixSdk taken from
 * DefaultConfig when the object is first used. Reads of state, placements, placement lookup,
 * session token and consent setting go through sdk.core and its applicationModule, and each falls
 * back to a default or does nothing while core is null. Initialization and the mediation and Unity
 * version setters go straight to sdk, so they do not depend on core existing.
 */
package com.draratix.android.sdk.core

import android.content.Context
import androidx.annotation.Keep
import ads.PlacementImpl
import ads.PlacementSettings
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.utility.DraraTixLog
import app.core.DefaultConfig
import app.core.DraraTixSdk

@Keep
object DraraTix : DraraTixIf {

    /**
     * Taken once on first access of the object and shared by every call below.
     */
    private val sdk: DraraTixSdk = DefaultConfig.getDefault()

    override val initializationState: DraraTixState
        get() = sdk.core?.draraTixState ?: DraraTixState.NOT_INITIALIZED

    /**
     * An empty set while core, the application module or the placement controller is missing.
     */
    override val placements: Set<Placement>
        get() = (sdk.core?.applicationModule?.placementController?.placements ?: setOf())

    /**
     * Never returns null. An unknown name or a missing core yields a PlacementImpl of type
     * INVALID that carries the requested name.
     */
    override fun getPlacement(placementName: String) : Placement {
         return sdk.core?.getPlacement(placementName) ?: PlacementImpl(
                 PlacementSettings(),
                 0L,
                 PlacementType.INVALID,
                 placementName
         )
    }

    override fun initialize(context: Context, distributorId: String?, userId: String?, consentStatus: ConsentStatus, listener: DraraTixIf.DraraTixInitializationListener?) {
        sdk.initialize(
            context,
            distributorId,
            userId,
            consentStatus,
            listener
        )
    }

    override fun initialize(
        context: Context,
        distributorId: String?,
        userId: String?,
        listener: DraraTixIf.DraraTixInitializationListener?
    ) {
        sdk.initialize(
                context, 
                distributorId,
                userId,
                ConsentStatus.CONSENT_STATUS_UNKNOWN,
                listener
        )
    }

    override fun sessionToken(): String? {
        // A null core skips this check and falls through to the try, which then returns null
        // without logging anything.
        if (sdk.core != null && sdk.core!!.draraTixState != DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.w("DraraTix is not initialized.  " +
                    "Please call DraraTix.initialize and wait for DraraTixInitializationListener.setInitializationComplete to proceed")
            DraraTixLog.e("DraraTix needs to be initialized before retrieving session token")

            return null
        }
        // Any exception while reading the session token is logged and turned into a null token.
        try {
            return sdk.core?.sessionToken
        } catch (e: Exception) {
            DraraTixLog.e("There was an error generating the session token")
            return null
        }
    }

    override fun setConsentStatus(consentStatus: ConsentStatus) {
        // Silently dropped while core, the application module or the consent store is null;
        // nothing is kept for later.
        sdk.core?.applicationModule?.consentStore?.status = consentStatus
    }

    override fun setMediationProvider(mediator: String?, mediatorSDKVersion: String?, adapterVersion: String?) {
        sdk.setMediationProvider(mediator, mediatorSDKVersion, adapterVersion)
    }

    override fun setUnityVersion(version: String?) {
        sdk.setUnityVersion(version)
    }
}

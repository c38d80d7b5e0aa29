/*
 * Builds a native Open Measurement session for a VAST video ad, with verification scripts drawn
 * from the ad's verification entries and the OM JavaScript content. startSession creates the
 * context and configuration, stores the session, calls the interface's default startSession, then
 * creates AdEvents and MediaEvents, starts the session, signals load with VAST properties and
 * reports the impression at once. Each step logs and skips on failure, and later steps run only
 * when the objects they need exist. createVideoEvents uses the MediaEvents set by startSession, so
 * it returns a working reporter only after a successful startSession.
 */
package app.measurement

import android.view.View
import app.vast.VastAd
import app.vast.VastVerification
import app.timer.VideoEventListener
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.utility.DraraTixLog
import java.net.URL
import omcheck.OmValidator
import omsdk.AdEvents
import omsdk.AdSession
import omsdk.AdSessionConfiguration
import omsdk.AdSessionContext
import omsdk.AdSessionContextType
import omsdk.AdView
import omsdk.CreativeType
import omsdk.ImpressionType
import omsdk.MediaEvents
import omsdk.OmPartner
import omsdk.Owner
import omsdk.Position
import omsdk.VastProperties
import omsdk.VerificationScriptResource

/**
 * The VAST implementation of [OmAdSession]
 */
internal class VastAdSession(
    private val partner: OmPartner,
    private val omJsContent: String,
    private val vastAd: VastAd,
    private val customReferenceData: String,
    private val threadAssert: ThreadAssert
) : OmAdSession {

    private var adSession: AdSession? = null

    override fun getAdSession(): AdSession? = adSession

    override fun setAdSession(adSession: AdSession?) {
        this.adSession = adSession
    }

    /**
     * Both are filled in by startSession once a session exists and stay null if it never does.
     */
    var adEvents: AdEvents? = null
    var mediaEvents: MediaEvents? = null

    override fun startSession(adView: View) {
        // The same NATIVE value is passed as both owner arguments of the configuration below.
        val mediaEventsOwner = Owner.NATIVE
        val verifications = vastAd.verifications
        try {
            val sessionContext = createAdSessionContext(verifications)
            // A null context means omJsContent was empty; no session is created, and the steps
            // after this one are skipped unless setAdSession already supplied one.
            if (sessionContext == null) {
                DraraTixLog.e("OM AdSessionContext is null.")
            } else {
                val config = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.VIDEO,
                    ImpressionType.BEGIN_TO_RENDER,
                    mediaEventsOwner,
                    mediaEventsOwner,
                    false
                )
                adSession = AdSession.createAdSession(config, sessionContext)
            }
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error creating or configuring open measurement ad session: ${e.localizedMessage}")
        }

        super.startSession(adView)
        // If either create call throws, the exception is logged; mediaEvents can then stay null,
        // and createVideoEvents falls back to NoOpHandler.
        adSession?.also {
            try {
                adEvents = AdEvents.createAdEvents(it)
                mediaEvents = MediaEvents.createMediaEvents(it)
            } catch (e: IllegalArgumentException) {
                DraraTixLog.e("Error creating ad or video events with error msg - ${e.localizedMessage}")
            } catch (e: IllegalStateException) {
                DraraTixLog.e("Error creating ad or video events with error msg - ${e.localizedMessage}")
            }
        }
        getAdSession()?.start()
        try {
            // Load is signaled after start; any exception, including one from building the
            // properties, is logged so that the impression is still attempted.
            adEvents?.loaded(createVideoProperties())
        } catch (e: Exception) {
            DraraTixLog.e("Error signaling ad load event with error msg - ${e.localizedMessage}")
        }
        try {
            // The impression is reported straight after load within startSession; no other method
            // in this class reports it.
            adEvents?.impressionOccurred()
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error signaling impression with error msg - ${e.localizedMessage}")
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error signaling impression with error msg - ${e.localizedMessage}")
        }
    }

    override fun createVideoEvents(duration: Float): VideoEventListener {
        // Copying to a local value lets the null check smart-cast, which the mutable property does
        // not allow.
        val mediaEvents = mediaEvents
        return if (mediaEvents != null) {
            VideoEventsReporter(mediaEvents, duration)
        } else {
            NoOpHandler()
        }
    }

    override fun endSession() {
        super.endSession()
    }

    override fun removeAllFriendlyObstructions() {
        super.removeAllFriendlyObstructions()
    }

    override fun removeFriendlyObstruction(view: View) {
        super.removeFriendlyObstruction(view)
    }

    override fun registerFriendlyObstruction(view: View, purpose: AdView, reason: String?) {
        super.registerFriendlyObstruction(view, purpose, reason)
    }

    private fun createAdSessionContext(verifications: List<VastVerification>): AdSessionContext? {
        // An empty script content returns null rather than throwing, and startSession then only
        // logs it.
        if (omJsContent.isEmpty()) {
            return null
        }

        val resources = mutableListOf<VerificationScriptResource>()
        // One resource is built for every resource URL of every verification; two verifications
        // with three and one URLs give up to four entries.
        verifications.forEach { verification ->
            for (resource in verification.resources) {
                try {
                    val parameters = verification.parameters
                    // With parameters, the vendor key, URL and parameters are all passed; without
                    // them, only the URL is passed. A malformed URL or any other failure is logged
                    // and only that resource is dropped.
                    val scriptResource = if (parameters != null) {
                        val vendorKey = verification.vendorKey
                        val url = URL(resource.url)
                        OmValidator.checkNotNull(vendorKey, "VendorKey is null or empty")
                        OmValidator.checkNotNull(url, "ResourceURL is null")
                        OmValidator.checkNotNull(parameters, "VerificationParameters is null or empty")
                        VerificationScriptResource(vendorKey, url, parameters)
                    } else {
                        val url = URL(resource.url)
                        OmValidator.checkNotNull(url, "ResourceURL is null")
                        VerificationScriptResource(null, url, null)
                    }
                    resources.add(scriptResource)
                } catch (e: Exception) {
                    DraraTixLog.e("Error converting vast AdVerification to OM VerificationScriptResource - ${e.localizedMessage}")
                }
            }
        }

        OmValidator.checkNotNull(partner, "Partner is null")
        OmValidator.checkNotNull(omJsContent as Any, "OM SDK JS script content is null")
        OmValidator.checkNotNull(resources, "VerificationScriptResources is null")
        // This throws out of the method to the IllegalArgumentException catch in startSession, so
        // no session is created.
        if (customReferenceData.length > 256) {
            throw IllegalArgumentException("CustomReferenceData is greater than 256 characters")
        }
        // The native context passes no WebView; the script content and the collected resources go
        // in instead.
        return AdSessionContext(partner, null, omJsContent, resources, null, customReferenceData, AdSessionContextType.NATIVE)
    }

    private fun createVideoProperties(): VastProperties {
        // Both branches pass true and STANDALONE; only the duration and its flag differ.
        return if (vastAd.hasDuration()) {
            // Convert the millisecond duration to whole seconds.
            VastProperties(true, (vastAd.video.duration / 1000).toFloat(), true, Position.STANDALONE)
        } else {
            // Without a duration, no value is reported.
            VastProperties(false, null, true, Position.STANDALONE)
        }
    }
}

package app.measurement

import android.view.View
import app.vast.VastAd
import app.vast.VastVerification
import app.timer.TimedLoader
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.utility.DraraTixLog
import java.net.URL

/**
 * The VAST implementation of [OmAdSession]
 */
internal class VastAdSession(
    private val partner: l0.j_2,
    private val omJsContent: String,
    private val vastAd: VastAd,
    private val customReferenceData: String,
    private val threadAssert: ThreadAssert
) : OmAdSession {

    private var adSession: l0.b_2? = null

    override fun getAdSession(): l0.b_2? = adSession

    override fun setAdSession(adSession: l0.b_2?) {
        this.adSession = null
    }

    /**
     * Both stay null until startSession builds them from a created adSession; a creation error
     * leaves them null.
     */
    var adEvents: l0.a_2? = null
    var mediaEvents: m0.b_2? = null

    override fun startSession(adView: View) {
        val mediaEventsOwner = l0.i_2.NATIVE
        val verifications = vastAd.verifications
        try {
            val sessionContext = createAdSessionContext(verifications)
            // A null context skips session creation, so the later steps do nothing beyond
            // super.startSession.
            if (sessionContext == null) {
                DraraTixLog.e("OM AdSessionContext is null.")
            } else {
                val config = l0.c_2.a(
                    l0.f_2.VIDEO,
                    l0.h_2.BEGIN_TO_RENDER,
                    mediaEventsOwner,
                    mediaEventsOwner,
                    false
                )
                adSession = l0.b_2.a(config, sessionContext)
            }
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error creating or configuring open measurement ad session: ${e.localizedMessage}")
        }

        // Events are built only after super.startSession, and the session is started before the
        // load and impression signals.
        super.startSession(adView)
        adSession?.also {
            try {
                adEvents = l0.a_2.a(it)
                mediaEvents = m0.b_2.a(it)
            } catch (e: IllegalArgumentException) {
                DraraTixLog.e("Error creating ad or video events with error msg - ${e.localizedMessage}")
            } catch (e: IllegalStateException) {
                DraraTixLog.e("Error creating ad or video events with error msg - ${e.localizedMessage}")
            }
        }
        getAdSession()?.a()
        try {
            // When adEvents is null the whole call is skipped, so createVideoProperties is not
            // evaluated.
            adEvents?.a(createVideoProperties())
        } catch (e: Exception) {
            DraraTixLog.e("Error signaling ad load event with error msg - ${e.localizedMessage}")
        }
        try {
            adEvents?.a()
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error signaling impression with error msg - ${e.localizedMessage}")
        } catch (e: IllegalStateException) {
            DraraTixLog.e("Error signaling impression with error msg - ${e.localizedMessage}")
        }
    }

    override fun createVideoEvents(duration: Float): TimedLoader {
        // Copied to a local so the null check allows a smart cast; without media events a
        // NoOpHandler is returned.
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

    override fun registerFriendlyObstruction(view: View, purpose: l0.g_2, reason: String?) {
        super.registerFriendlyObstruction(view, purpose, reason)
    }

    private fun createAdSessionContext(verifications: List<VastVerification>): l0.d_2? {
        // An empty script yields no context, which startSession logs and treats as no session.
        if (omJsContent.isEmpty()) {
            return null
        }

        val resources = mutableListOf<l0.k_2>()
        verifications.forEach { verification ->
            for (resource in verification.resources) {
                // Each resource is converted on its own; a malformed URL or failed check skips
                // only that resource, so the list may end up empty.
                try {
                    val parameters = verification.parameters
                    // Vendor key and parameters are attached only when parameters exist; otherwise
                    // just the URL is used.
                    val scriptResource = if (parameters != null) {
                        val vendorKey = verification.vendorKey
                        val url = URL(resource.url)
                        p0.c_2.a(vendorKey, "VendorKey is null or empty")
                        p0.c_2.a(url, "ResourceURL is null")
                        p0.c_2.a(parameters, "VerificationParameters is null or empty")
                        l0.k_2(vendorKey, url, parameters)
                    } else {
                        val url = URL(resource.url)
                        p0.c_2.a(url, "ResourceURL is null")
                        l0.k_2(null, url, null)
                    }
                    resources.add(scriptResource)
                } catch (e: Exception) {
                    DraraTixLog.e("Error converting vast AdVerification to OM VerificationScriptResource - ${e.localizedMessage}")
                }
            }
        }

        p0.c_2.a(partner, "Partner is null")
        p0.c_2.a(omJsContent as Any, "OM SDK JS script content is null")
        p0.c_2.a(resources, "VerificationScriptResources is null")
        // 256 characters is allowed; 257 throws IllegalArgumentException, caught in startSession,
        // so no session is created.
        if (customReferenceData.length > 256) {
            throw IllegalArgumentException("CustomReferenceData is greater than 256 characters")
        }
        return l0.d_2(partner, null, omJsContent, resources, null, customReferenceData, l0.e_2.NATIVE)
    }

    private fun createVideoProperties(): m0.d_2 {
        return if (vastAd.hasDuration()) {
            // Convert the millisecond duration to whole seconds.
            m0.d_2(true, (vastAd.video.duration / 1000).toFloat(), true, m0.c_2.STANDALONE)
        } else {
            // Without a duration, no value is reported.
            m0.d_2(false, null, true, m0.c_2.STANDALONE)
        }
    }
}

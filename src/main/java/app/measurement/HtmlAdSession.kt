package app.measurement

import android.view.View
import android.webkit.WebView
import app.ads.core.getStringOrNull
import app.timer.TimedLoader
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONObject

/**
 * The HTML implementation of [OmAdSession]
 */
class HtmlAdSession(private val partner: l0.j_2, val sessionData: String) : OmAdSession {

    /**
     * Stays null until startSession succeeds.
     */
    private var session: l0.b_2? = null

    override fun getAdSession(): l0.b_2? = session

    override fun setAdSession(adSession: l0.b_2?) {
        session = null
    }

    override fun startSession(adView: View) {
        // Invalid JSON or a missing "forVideo" key throws JSONException here, which is not caught
        // below.
        val configObj = JSONObject(sessionData)
        val forVideo = configObj.getBoolean("forVideo")
        val customData = configObj.getStringOrNull("customData")
        // JavaScript owns media events only for video; otherwise none are expected.
        val mediaEventsOwner =
            if (forVideo) l0.i_2.JAVASCRIPT
            else l0.i_2.NONE


        // adView must be a WebView; any other view throws ClassCastException before the try block.
        val webView = adView as WebView
        try {
            p0.c_2.a(partner, "Partner is null")
            p0.c_2.a(webView, "WebView is null")
            if (customData != null && customData.length > 256) {
                throw IllegalArgumentException("CustomReferenceData is greater than 256 characters")
            }
            val context = l0.d_2(partner, webView, null, null, null, customData, l0.e_2.HTML)
            val config = l0.c_2.a(
                l0.f_2.DEFINED_BY_JAVASCRIPT,
                l0.h_2.DEFINED_BY_JAVASCRIPT,
                l0.i_2.JAVASCRIPT,
                mediaEventsOwner,
                false
            )
            session = l0.b_2.a(config, context)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error creating or configuring open measurement ad session: ${e.localizedMessage}")
        }

        // Runs even if creation failed; session?.a() then does nothing while session is null.
        super.startSession(adView)
        session?.a()
    }

    override fun createVideoEvents(duration: Float): TimedLoader {
        return NoOpHandler()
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
}

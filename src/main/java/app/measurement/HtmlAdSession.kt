/*
 * Creates and starts an Open Measurement ad session for an HTML creative shown in a WebView,
 * configured from the JSON string sessionData. startSession reads "forVideo" and an optional
 * "customData" from that JSON, builds an HTML-type context around the WebView, creates the session
 * with creative and impression types left to JavaScript, then calls the interface's default
 * startSession before starting the session. No native video events are produced, and the
 * obstruction and endSession overrides only call the interface defaults.
 */
package app.measurement

import android.view.View
import android.webkit.WebView
import app.ads.core.getStringOrNull
import app.timer.VideoEventListener
import com.draratix.android.sdk.utility.DraraTixLog
import omcheck.OmValidator
import omsdk.AdSession
import omsdk.AdSessionConfiguration
import omsdk.AdSessionContext
import omsdk.AdSessionContextType
import omsdk.AdView
import omsdk.CreativeType
import omsdk.ImpressionType
import omsdk.OmPartner
import omsdk.Owner
import org.json.JSONObject

/**
 * The HTML implementation of [OmAdSession]
 */
class HtmlAdSession(private val partner: OmPartner, val sessionData: String) : OmAdSession {

    /**
     * Holds the session from the last successful startSession or from setAdSession; it stays null
     * until one of them sets it.
     */
    private var session: AdSession? = null

    override fun getAdSession(): AdSession? = session

    override fun setAdSession(adSession: AdSession?) {
        session = adSession
    }

    override fun startSession(adView: View) {
        // JSONObject and getBoolean throw JSONException on malformed JSON or a missing "forVideo"
        // key, and the catch below handles only IllegalArgumentException, so those errors leave
        // startSession.
        val configObj = JSONObject(sessionData)
        val forVideo = configObj.getBoolean("forVideo")
        val customData = configObj.getStringOrNull("customData")
        // With "forVideo" true, JavaScript owns media events; otherwise no one does.
        val mediaEventsOwner =
            if (forVideo) Owner.JAVASCRIPT
            else Owner.NONE


        // The cast is outside the try, so a View that is not a WebView throws ClassCastException
        // out of this method.
        val webView = adView as WebView
        try {
            OmValidator.checkNotNull(partner, "Partner is null")
            OmValidator.checkNotNull(webView, "WebView is null")
            // A customData of 257 characters throws here; the catch logs it and session keeps its
            // earlier value.
            if (customData != null && customData.length > 256) {
                throw IllegalArgumentException("CustomReferenceData is greater than 256 characters")
            }
            val context = AdSessionContext(partner, webView, null, null, null, customData, AdSessionContextType.HTML)
            val config = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.DEFINED_BY_JAVASCRIPT,
                ImpressionType.DEFINED_BY_JAVASCRIPT,
                Owner.JAVASCRIPT,
                mediaEventsOwner,
                false
            )
            session = AdSession.createAdSession(config, context)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error creating or configuring open measurement ad session: ${e.localizedMessage}")
        }

        // Runs even if creation failed; session?.start() then does nothing while session is null.
        super.startSession(adView)
        session?.start()
    }

    override fun createVideoEvents(duration: Float): VideoEventListener {
        // The duration is ignored and a NoOpHandler is always returned, so native playback
        // callbacks report nothing for HTML sessions.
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

    override fun registerFriendlyObstruction(view: View, purpose: AdView, reason: String?) {
        super.registerFriendlyObstruction(view, purpose, reason)
    }
}

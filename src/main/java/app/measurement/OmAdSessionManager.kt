/*
 * Keeps the single OM session for an ad and routes the bridge calls to it. bindWebView starts an
 * HtmlAdSession from session data on a WebView. startVastSession starts a VastAdSession from the
 * cached OM SDK js, so loadOmSdkJs must have stored omSdkJs first. clear ends the session and
 * frees the slot for the next one, and the obstruction calls pass through to the session and log
 * argument errors.
 */
package app.measurement

import android.content.Context
import android.view.View
import android.webkit.WebView
import app.timer.VideoEventListener
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.utility.DraraTixLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import network.RequestService
import omsdk.AdView
import omsdk.OmPartner
import org.json.JSONException
import app.vast.VastAd

/**
 * Holds at most one OM session at a time, either a web one from bindWebView or a native one from
 * startVastSession. Every session call except createVideoEvents asserts the main thread.
 */
class OmAdSessionManager(
    val omPartner: OmPartner,
    val networkController: RequestService,
    val assert: ThreadAssert,
    val omSdkUrl: String,
    val context: Context,
    val coroutineScope: CoroutineScope,
    val ioDispatcher: CoroutineDispatcher
) : CoroutineScope, WebViewBridge {
    /**
     * Coroutines launched on the manager run in the given scope's context, so cancelling that
     * scope cancels them too.
     */
    override val coroutineContext: CoroutineContext get() = coroutineScope.coroutineContext

    /**
     * Builds the manager from the measurement values of the init answer: the partner's name and
     * version, and the URL of the OM SDK js, which is fetched on the IO dispatcher.
     */
    constructor(
        context: Context,
        omPartnerName: String,
        omApiVersion: String,
        omSdkUrl: String,
        networkController: RequestService,
        assert: ThreadAssert,
        coroutineScope: CoroutineScope
    ) : this(OmPartner(omPartnerName, omApiVersion), networkController, assert, omSdkUrl, context, coroutineScope, Dispatchers.IO)

    /**
     * Set only by bindWebView or startVastSession and reset only by clear, and while it is
     * non-null new sessions are refused.
     */
    var session: OmAdSession? = null
    /**
     * Filled by loadOmSdkJs; while it is null or empty, startVastSession returns false.
     */
    var omSdkJs: String? = null

    override fun bindWebView(sessionData: String, webView: WebView) {
        assert.runningOnMainThread()

        // A second bind while a session exists is ignored and does not replace the first one.
        if (session != null) {
            DraraTixLog.d("Existing Ad Session already exists.")
            return
        }

        try {
            val adSession = HtmlAdSession(
                omPartner,
                sessionData
            )
            // A JSONException from the HtmlAdSession constructor leaves session null, so a later
            // bind can try again.
            session = adSession
            adSession.startSession(webView)
        } catch (e: JSONException) {
            DraraTixLog.d("Error starting js om ad session - ${e.localizedMessage}")
        }
    }

    override fun startVastSession(adView: View, vastAd: VastAd, customData: String): Boolean {
        assert.runningOnMainThread()

        if (session != null) {
            DraraTixLog.d("Existing Ad Session already exists.")
            return false
        }

        // For example, with omSdkJs still null because the fetch failed or has not finished, the
        // result is false and no session is created.
        if (omSdkJs.isNullOrEmpty()) {
            DraraTixLog.d("OM JS does not exist or is empty")
            return false
        }

        return try {
            val adSession = VastAdSession(
                omPartner,
                omSdkJs!!,
                vastAd,
                customData,
                assert
            )
            session = adSession
            adSession.startSession(adView)

            // true means a session was created and started, and false covers an existing session,
            // missing js or a JSONException.
            true
        } catch (e: JSONException) {
            DraraTixLog.d("Error starting native om ad session - ${e.localizedMessage}")
            false
        }
    }

    override fun clear() {
        assert.runningOnMainThread()

        // endSession tears the session down and calls setAdSession(null) on it, and session is
        // then nulled here so a new session can start.
        session?.endSession()
        session = null
    }

    override fun addFriendlyObstruction(friendlyObstruction: View, purpose: AdView, description: String?) {
        assert.runningOnMainThread()

        // The helper logs IllegalArgumentException itself, and this catch logs any that escapes
        // the call.
        try {
            session?.registerFriendlyObstruction(
                friendlyObstruction = friendlyObstruction,
                purpose = purpose,
                description = description
            )
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error registering obstruction with error msg - ${e.localizedMessage}")
        }
    }

    override fun detach(friendlyObstruction: View) {
        assert.runningOnMainThread()

        try {
            // With no session the call does nothing.
            session?.removeFriendlyObstruction(friendlyObstruction = friendlyObstruction)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error removing registered obstruction with error msg - ${e.localizedMessage}")
        }
    }

    override fun reset() {
        assert.runningOnMainThread()

        try {
            // Removes every obstruction at once, and a missing or finished session leaves nothing
            // to do.
            session?.removeAllFriendlyObstructions()
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error removing all friendly obstruction with error msg - ${e.localizedMessage}")
        }
    }

    override fun createVideoEvents(duration: Float): VideoEventListener {
        // Callers always get a usable VideoEventListener, and with no session every call is a no-op.
        return session?.createVideoEvents(duration) ?: NoOpVideoEvents()
    }

    /**
     * Returned when no session exists; each method returns at once, including delay, which does
     * not wait.
     */
    class NoOpVideoEvents : VideoEventListener {
        override suspend fun onImpression() { }
        override suspend fun onMidpoint() { }
        override suspend fun onStart() { }
        override suspend fun pause() { }
        override suspend fun resume() { }
        override suspend fun onClose() { }
        override suspend fun onThirdQuartile() { }
        override suspend fun onSkip() { }
        override suspend fun delay(millis: Long) { }
        override suspend fun reset() { }
        override suspend fun onError() { }
        override suspend fun onComplete() { }
        override suspend fun onClick(): Unit { }
        override suspend fun cancel(): Unit { }
        override suspend fun onFirstQuartile(): Unit { }
    }
}

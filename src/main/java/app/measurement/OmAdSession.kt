/*
 * Ends OM ad sessions and manages their ad view and friendly obstructions through a helper shared
 * by every OmAdSession implementation. Each default method of the interface passes the
 * implementation itself to OmSessionHelper. The helper reads the session back through
 * getAdSession, casts it to OmAdSessionImpl and ignores finished ones. Ending a session tells the
 * js bridge, removes the session from the shared registry and, once no session is left running,
 * stops the shared timer and content observer.
 */
package app.measurement

import android.view.View
import app.timer.VideoEventListener
import com.draratix.android.sdk.utility.DraraTixLog
import java.util.Collections
import omcheck.OmValidator
import omcore.OmBridgeHolder
import omcore.OmBridgeState
import omcore.OmJsBridge
import omcore.OmSessionRegistry
import omref.AdViewRef
import omsdk.AdSession
import omsdk.AdView
import omsdk.OmAdSessionImpl
import omstate.OmSessionHolder
import omtimer.ClearTask
import omtimer.OmTimerHolder

interface OmAdSession {
    fun getAdSession(): AdSession?
    fun setAdSession(adSession: AdSession?)
    fun startSession(view: View) = OmSessionHelper.setAdView(this, view)
    fun endSession() = OmSessionHelper.endSession(this)
    fun registerFriendlyObstruction(
        friendlyObstruction: View,
        purpose: AdView,
        description: String?,
    ) = OmSessionHelper.registerFriendlyObstruction(this, friendlyObstruction, purpose)
    fun removeFriendlyObstruction(friendlyObstruction: View) = OmSessionHelper.removeFriendlyObstruction(this, friendlyObstruction)
    fun removeAllFriendlyObstructions() = OmSessionHelper.removeAllFriendlyObstructions(this)
    fun createVideoEvents(duration: Float): VideoEventListener

    object OmSessionHelper {
        fun endSession(adSession: OmAdSession) {
            // A missing or already finished session skips the teardown, but setAdSession(null)
            // still runs below.
            val session = (adSession.getAdSession() as OmAdSessionImpl?)?.takeUnless { it.finished }
            if (session != null) {
                session.adViewRef.clear()
                if (!session.finished) {
                    session.friendlyObstructions.clear()
                }
                // Marking the session finished first makes any later helper call on it return
                // early.
                session.finished = true

                val sessionHolder = session.sessionHolder
                OmJsBridge.instance.callMethod(sessionHolder.getWebView(), "finishSession")

                val registry = OmSessionRegistry.instance
                // wasRunning is read before removal, so the shutdown below runs only when the
                // registry goes from running to not running.
                val wasRunning = registry.isRunning()
                registry.activeSessions.remove(session)
                registry.runningSessions.remove(session)
                // The last running session is gone: stop the shared timer and observers
                if (wasRunning && !registry.isRunning()) {
                    val bridgeHolder = OmBridgeHolder.getInstance()
                    val timer = OmTimerHolder.instance
                    val timerHandler = OmTimerHolder.timerHandler
                    if (timerHandler != null) {
                        // Removing the pending runnable and nulling the handler stops further
                        // timer ticks. A ClearTask for the timer is posted to mainHandler, the
                        // bridge state is reset and the content observer is unregistered in the
                        // same step.
                        timerHandler.removeCallbacks(OmTimerHolder.timerRunnable)
                        OmTimerHolder.timerHandler = null
                    }
                    timer.items.clear()
                    OmTimerHolder.mainHandler.post(ClearTask(timer))
                    val bridgeState = OmBridgeState.instance
                    bridgeState.active = false
                    bridgeState.foreground = false
                    bridgeState.listener = null
                    val observer = bridgeHolder.contentObserver
                    observer.context.contentResolver.unregisterContentObserver(observer)
                }

                session.sessionHolder.close()
                session.sessionHolder = null
            }
            // The owner's reference is cleared even when there was no live session to end.
            adSession.setAdSession(null)
        }

        fun setAdView(adSession: OmAdSession, adView: View) {
            // Calls for a missing or finished session return without any change.
            val session = (adSession.getAdSession() as OmAdSessionImpl?)?.takeUnless { it.finished } ?: return

            OmValidator.checkNotNull(adView, "AdView is null")

            var view = session.getAdView()

            // Setting the same view again changes nothing, while a new view resets the holder's
            // last update time and sets its ad state to idle.
            if (view !== adView) {
                session.adViewRef = AdViewRef(adView)
                val sessionHolder = session.sessionHolder
                sessionHolder.lastUpdate = System.nanoTime()
                sessionHolder.adState = OmSessionHolder.AdState.AD_STATE_IDLE
                val updateView = adView

                // Any other active session that tracked this same view loses its reference, so the
                // view stays only with the session that set it last.
                val sessions = Collections.unmodifiableCollection(OmSessionRegistry.instance.activeSessions)
                if (sessions.isNotEmpty()) {
                    for (slot in sessions as Collection<OmAdSessionImpl>) {
                        if (slot === session) continue
                        if (slot.getAdView() === updateView) {
                            slot.adViewRef.clear()
                        }
                    }
                }
            }
        }

        fun registerFriendlyObstruction(
            session: OmAdSession,
            friendlyObstruction: View,
            purpose: AdView
        ) {
            try {
                // With no session nothing is registered, and an IllegalArgumentException from the
                // session is logged instead of thrown.
                val sessionInstance = session.getAdSession() ?: return
                sessionInstance.registerFriendlyObstruction(friendlyObstruction, purpose, null)
            } catch (e: IllegalArgumentException) {
                DraraTixLog.e("Error registering obstruction with error msg - ${e.localizedMessage}")
            }
        }

        fun removeAllFriendlyObstructions(adSession: OmAdSession) {
            val session = (adSession.getAdSession() as OmAdSessionImpl?)?.takeUnless { it.finished } ?: return
            session.friendlyObstructions.clear()
        }

        fun removeFriendlyObstruction(adSession: OmAdSession, friendlyObstruction: View) {
            try {
                val session = (adSession.getAdSession() as OmAdSessionImpl?)?.takeUnless { it.finished } ?: return
                if (friendlyObstruction == null) throw IllegalArgumentException("FriendlyObstruction is null")
                // An obstruction that was never registered is ignored, and only a found entry is
                // removed.
                val obstruction = session.findObstruction(friendlyObstruction)

                if (obstruction != null) {
                    session.friendlyObstructions.remove(obstruction)
                }
            } catch (e: IllegalArgumentException) {
                DraraTixLog.e("Error removing registered obstruction with error msg - ${e.localizedMessage}")
            }
        }
    }
}

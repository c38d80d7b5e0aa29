/*
 * Routes each message from the page's script bridge to a controller action, chosen by the
 * message's method name. Branches wrapped in launch start a coroutine and return at once, while
 * the rest run inline before this suspend function returns. Unknown names are only logged.
 */
package app.actions

import app.event.CloseEventType
import app.fullscreen.JsEvent
import ad.model.ViewingConfig
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.launch
import org.json.JSONObject

internal suspend fun DraraTixBaseViewController.jsEventHandler(message: JsEvent) {
    // Any message other than JsEvent.AppJsEvent fails this cast with a ClassCastException.
    when ((message as JsEvent.AppJsEvent).method) {
        "setTrampoline" -> {
            DraraTixLog.d("setTrampoline called from AppJS")
            // The parsed config is kept as closeHandler after its viewing id is reported.
            ViewingConfig.parser.parse(message.args).let {
                reportViewingId(it.viewingId)
                closeHandler = it
            }
        }
        "close" -> reportAdClosedAction(CloseEventType.MRAID_CLOSE)
        "open" -> sendWindowOpenAttempt(message.args)
        "closeAd" -> launch { closeAd() }
        "useCustomClose" -> setCustomCloseEnabled(message.args.toBoolean())
        "presentDialog" -> launch { presentDialog(message.args) }
        "pageReady" -> launch { pageReady() }
        "startOMSession" -> startOpenMeasurementSession(message.args)
        "endOMSession" -> launch { endOpenMeasurementSession() }
        "setOrientationProperties" -> {
            // Malformed JSON throws here. A missing key falls back to false or an empty string.
            val jObject = JSONObject(message.args)
            val allowOrientationChange = jObject.optBoolean("allowOrientationChange", false)
            val forceOrientationChange = jObject.optString("forceOrientationChange", "")
            launch { setOrientation(forceOrientationChange, allowOrientationChange) }
        }
        "adDidComplete" -> launch { completeAd() }
        "payoutComplete" -> launch { payoutReceived() }
        "abort" -> launch { abort(message.args) }
        "startWebtraffic" -> onWebTrafficJson(message.args)
        "setClosable" -> setClosableAndDisableDialog(message.args.toBoolean(), disableDialog)
        "setRecoveryPostParameters" -> recoveryParam = message.args
        "createCalendarEvent" -> draraTixOverlay.createCalendarEvent(message.args)
        else -> DraraTixLog.e("Unknown JS Interface event received: ${message.method}")
    }
}

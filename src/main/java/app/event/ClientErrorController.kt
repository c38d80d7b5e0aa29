package app.event

import app.js.JsEngine
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.HyprErrorType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Logs an error of the SDK and hands it to the core JS, which reports it to the ad server.
 */
internal class ClientErrorController(
    private val jsEngine: JsEngine,
    private val scope: CoroutineScope
) : ErrorLogger {
    override fun logMessage(errorType: HyprErrorType, message: String, code: Int) {
        DraraTixLog.e("${errorType.message}: $message")
        scope.launch {
            jsEngine.runScript(
                "HYPRErrorController.sendClientError(${JSONObject.quote(errorType.name)}, ${JSONObject.quote(message)}, $code);"
            )
        }
    }
}

package initialization

import app.ads.core.JsBridgeObject
import app.core.InitializationDelegator
import app.core.InitializationResult
import app.js.JsEngine
import app.text2.DeviceInfoCollector
import app.text2.QueryParameterSet
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Runs the core JS's initialization, which sends the init request to the ad server, and waits for
 * its answer. The core JS calls back under the name HYPRInitializationListener: with the result,
 * and with the endpoints and measurement values of the answer, which go to the delegator on the
 * main thread.
 */
class InitializationController(
    private val jsEngine: JsEngine,
    private val platformData: DeviceInfoCollector,
    private val scope: CoroutineScope
) : JsBridgeObject {

    private var delegator: InitializationDelegator? = null
    private var pendingResult: CompletableDeferred<InitializationResult>? = null

    init {
        jsEngine.exposeObject(this, "HYPRInitializationListener")
    }

    suspend fun initialize(delegator: InitializationDelegator, parameters: QueryParameterSet): InitializationResult {
        this.delegator = delegator
        platformData.jsVersion = (jsEngine.runScriptSync("HYPRInitializationController.jsVersion;") as? Number)?.toInt()
        val baseUrl = JSONObject.quote(DraraTixProperties.getBaseUrl())
        return awaitResult("HYPRInitializationController.initialize($baseUrl, ${parameters.getParameters()});")
    }

    /**
     * Tells the core JS that the core it asked for could not be run; it may go on with its own
     * answer.
     */
    suspend fun javascriptUpgradeFailed(error: String): InitializationResult =
        awaitResult("HYPRInitializationController.javascriptUpgradeFailed(${JSONObject.quote(error)});")

    private suspend fun awaitResult(script: String): InitializationResult {
        val result = CompletableDeferred<InitializationResult>()
        pendingResult = result
        jsEngine.runScript(script)
        if (jsEngine.hasFailures) result.complete(InitializationResult.Failed("The core JS failed"))
        return result.await()
    }

    private fun complete(result: InitializationResult) {
        pendingResult?.complete(result) ?: DraraTixLog.w("Initialization result without a request")
    }

    @RetainMethodSignature
    fun initializationSuccessful(placementsJSON: String) = complete(InitializationResult.Success(placementsJSON))

    @RetainMethodSignature
    fun initializationFailed(error: String) {
        DraraTixLog.e("Initialization failed: $error")
        complete(InitializationResult.Failed(error))
    }

    @RetainMethodSignature
    fun updateJavascript(coreJSURL: String, timeout: Int) = complete(InitializationResult.UpdateJavascript(coreJSURL, timeout))

    @RetainMethodSignature
    fun rollbackJavascript() = complete(InitializationResult.RollbackJavascript)

    @RetainMethodSignature
    fun setSharingEndpoint(url: String) = onMain { it.onSharingEndpointReceived(url) }

    @RetainMethodSignature
    fun setCompletionEndpoint(url: String) = onMain { it.onCompletionEndpointReceived(url) }

    @RetainMethodSignature
    fun setDurationUpdateEndpoint(url: String) = onMain { it.onDurationUpdateEndpointReceived(url) }

    @RetainMethodSignature
    fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String) =
        onMain { it.onInitializeOMSDK(omSdkUrl, omPartnerName, omApiVersion) }

    private fun onMain(block: (InitializationDelegator) -> Unit) {
        val target = delegator ?: return
        scope.launch(Dispatchers.Main) { block(target) }
    }
}

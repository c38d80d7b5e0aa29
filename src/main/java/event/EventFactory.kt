package event

import app.event.CloseEventType
import app.event.CompletionState
import app.event.EventSink
import app.js.JsEngine
import org.json.JSONObject

/**
 * Builds the [EventSink] of one shown ad.
 */
internal object EventFactory {
    /**
     * @param jsEngine the JS engine the core JS runs in
     * @param distributorId the distributor the ad is shown for
     * @param userId the user the ad is shown to
     * @param adType the type of the ad, such as "vast_video" or "web_traffic"
     */
    fun create(jsEngine: JsEngine, distributorId: String, userId: String, adType: String): EventSink =
        AdProgressReporter(jsEngine, distributorId, userId, adType)
}

/**
 * Reports the progress of a shown ad to the core JS: the viewing it got, its completion states and
 * how it was closed. Every report names the distributor, the user and the ad type.
 */
private class AdProgressReporter(
    private val jsEngine: JsEngine,
    private val distributorId: String,
    private val userId: String,
    private val adType: String
) : EventSink {

    /** [message] is the viewing id of the ad. */
    override suspend fun reportMessage(message: String) = report("reportViewingId", message)

    override suspend fun reportCompletion(completionState: CompletionState) =
        report("reportCompletion", completionState.code)

    override suspend fun reportClose(closeEventType: CloseEventType) = report("reportClose", closeEventType.code)

    private suspend fun report(function: String, value: String) {
        jsEngine.runScript(
            "HYPRPresentationController.$function(${JSONObject.quote(distributorId)}, ${JSONObject.quote(userId)}, " +
                "${JSONObject.quote(adType)}, ${JSONObject.quote(value)});"
        )
    }
}

package app.event

import com.draratix.android.sdk.utility.DraraTixLog
import network.HttpResult
import network.RequestService
import org.json.JSONObject

/**
 * Reports what the user does with an ad to the ad server, at the endpoints that the init answer
 * gives: the sharing endpoint hears clicks and visited pages, the duration-update endpoint the
 * viewing's duration, the completion endpoint the completion. A report before its endpoint is
 * known is dropped.
 */
internal class EventController(private val networkController: RequestService) : EventRecorder {

    private var sharingEndpoint: String? = null
    private var completionEndpoint: String? = null
    private var durationUpdateEndpoint: String? = null

    override suspend fun setSharingEndpoint(event: String) {
        sharingEndpoint = event
    }

    override suspend fun setCompletionEndpoint(event: String) {
        completionEndpoint = event
    }

    override suspend fun setDurationUpdateEndpoint(event: String) {
        durationUpdateEndpoint = event
    }

    /** A page of a web traffic ad was opened. */
    override suspend fun recordPair(name: String, value: String) {
        post(sharingEndpoint, JSONObject().put("url", name).put("viewing_id", value))
    }

    /** How a page loaded and how long it was seen, sent to the page's tracking URL. */
    override suspend fun recordPayload(name: String, payload: JSONObject) {
        post(name, payload)
    }

    /** Asks the ad server to complete a viewing; its answer says whether the reward is given. */
    override suspend fun recordDetailed(id: String, name: String, value: String, detail: String): CompletionResult {
        val endpoint = completionEndpoint ?: return CompletionResult.CompletionFailure(0, "No completion endpoint")
        val body = JSONObject().put("placement_name", id).put("reward_token", name).put("token", value).put("viewing_id", detail)
        return when (val result = networkController.post(endpoint, body.toString())) {
            is HttpResult.Success -> CompletionResult.CompletionSuccess
            is HttpResult.Failure -> CompletionResult.CompletionFailure(result.statusCode, result.errorMessage)
        }
    }

    /** The user clicked through the ad of the viewing. */
    override suspend fun recordNullable(event: String?) {
        post(sharingEndpoint, JSONObject().put("viewing_id", event).put("click", true))
    }

    /** The duration so far of a viewing. */
    override suspend fun recordTriple(id: String, name: String, value: String) {
        post(durationUpdateEndpoint, JSONObject().put("token", id).put("viewing_id", name).put("duration", value))
    }

    /** The tracking URL of an ad's start. */
    override suspend fun recordTimed(event: String) {
        if (networkController.fetch(event) is HttpResult.Failure) DraraTixLog.e("Could not report $event")
    }

    private suspend fun post(endpoint: String?, body: JSONObject) {
        if (endpoint == null) return
        if (networkController.post(endpoint, body.toString()) is HttpResult.Failure) {
            DraraTixLog.e("Could not report to $endpoint")
        }
    }
}

/*
 * Gets an ad completion result for web traffic and hands it to the controller on the main thread.
 */
package app.actions

import ad.model.ViewingConfig
import app.event.CompletionResult
import com.draratix.android.sdk.activity.DraraTixWebTrafficViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Does nothing when closeHandler is null.
 */
internal suspend fun WebTrafficTimeoutHandler(controller: DraraTixWebTrafficViewController) = with(controller) {
    closeHandler?.let { request ->
        // Fall back to a failure result when no completion arrives in time
        val completionResult =
            withTimeoutOrNull(20000L) {
                webTrafficTimeoutRequest(request)
            } ?: CompletionResult.CompletionFailure(444, "Timeout retrieving completion")

        // The completion result is always delivered on the Main dispatcher, whether it came from
        // the request or the timeout fallback.
        withContext(Dispatchers.Main) {
            adCompletionCoroutine(completionResult)
        }
    }
}

/**
 * Passes the placement name and the config's reward token, token and viewing id to recordDetailed.
 */
private suspend fun DraraTixWebTrafficViewController.webTrafficTimeoutRequest(viewingConfig: ViewingConfig): CompletionResult =
    eventController.recordDetailed(
        placementName,
        viewingConfig.rewardToken,
        viewingConfig.token,
        viewingConfig.viewingId
    )

package app.actions

import app.flow.TrampolineEvent
import com.draratix.android.sdk.activity.DraraTixWebTrafficViewController
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.HyprErrorType
import kotlinx.coroutines.launch

internal suspend fun WebTrafficEventsCollector(controller: DraraTixWebTrafficViewController): Unit = with(controller) {
    trampolineFlow.collect { event ->
        when (event) {
            is TrampolineEvent.Received -> {
                // closeHandler takes the trampoline before the checks, so it is set even when the response is
                // rejected.
                closeHandler = event.trampoline
                val completionUrl = event.completionUrl
                val sdkConfig = event.sdkConfig
                val impressionURLs = event.impressionURLs
                val trampolineResponse = event.trampoline
                // The trampoline is only usable when all of its parts are present
                if (trampolineResponse.urls.isNotEmpty() &&
                    trampolineResponse.rewardToken.isNotEmpty() &&
                    trampolineResponse.viewingId.isNotEmpty() &&
                    trampolineResponse.token.isNotEmpty()
                ) {
                    closeHandler = trampolineResponse
                    // The extra parameters start with "&", so the completion URL must already
                    // carry a query string.
                    thankYouUrl = "$completionUrl&do_completion=1&phase=thank_you&recovery=1"
                    // WebTrafficStarter runs in its own coroutine, so onWebTrafficJson and later
                    // events do not wait for it.
                    launch {
                        WebTrafficStarter(impressionURLs)
                    }
                    onWebTrafficJson(sdkConfig)
                } else {
                    DraraTixLog.e("Error with call to catalog frame for WebTraffic Ad with ad id: ${baseAd.id}")
                    clientErrorController.logMessage(
                        HyprErrorType.HYPRErrorTypeWebTrafficEmptyResponse,
                        "Error with call to catalog frame for WebTraffic Ad with ad id: ${baseAd.id}",
                        3
                    )
                    showNetworkErrorDialog()
                }
            }
            is TrampolineEvent.Error -> {
                // A failed request gets the same log, report and error dialog as an incomplete trampoline.
                DraraTixLog.e("Error with call to catalog frame for WebTraffic Ad with ad id: ${baseAd.id}")
                clientErrorController.logMessage(
                    HyprErrorType.HYPRErrorTypeWebTrafficEmptyResponse,
                    "Error with call to catalog frame for WebTraffic Ad with ad id: ${baseAd.id}",
                    3
                )
                showNetworkErrorDialog()
            }
        }
    }
}

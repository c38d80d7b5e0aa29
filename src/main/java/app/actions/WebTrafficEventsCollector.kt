package app.actions

import app.trampoline.TrampolineEvent
import com.draratix.android.sdk.activity.DraraTixWebTrafficViewController
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.HyprErrorType
import kotlinx.coroutines.launch

internal suspend fun DraraTixWebTrafficViewController.WebTrafficEventsCollector() {
    U.collect { event ->
        when (event) {
            is TrampolineEvent.Success -> {
                // N takes the trampoline before the checks, so it is set even when the response is
                // rejected.
                N = event.trampoline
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
                    N = trampolineResponse
                    // The extra parameters start with "&", so the completion URL must already
                    // carry a query string.
                    C = "$completionUrl&do_completion=1&phase=thank_you&recovery=1"
                    // WebTrafficStarter runs in its own coroutine, so h(sdkConfig) and later
                    // events do not wait for it.
                    launch {
                        WebTrafficStarter(impressionURLs)
                    }
                    h(sdkConfig)
                } else {
                    DraraTixLog.e("Error with call to catalog frame for WebTraffic Ad with ad id: ${Q.f.a()}")
                    T.a(
                        HyprErrorType.HYPRErrorTypeWebTrafficEmptyResponse,
                        "Error with call to catalog frame for WebTraffic Ad with ad id: ${Q.f.a()}",
                        3
                    )
                    M()
                }
            }
            is TrampolineEvent.Error -> {
                // A failed request gets the same log, report and M() as an incomplete trampoline.
                DraraTixLog.e("Error with call to catalog frame for WebTraffic Ad with ad id: ${Q.f.a()}")
                T.a(
                    HyprErrorType.HYPRErrorTypeWebTrafficEmptyResponse,
                    "Error with call to catalog frame for WebTraffic Ad with ad id: ${Q.f.a()}",
                    3
                )
                M()
            }
        }
    }
}

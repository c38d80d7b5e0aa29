package app.flow

import ad.model.ViewingConfig

/**
 * What the core JS tells a shown ad about its trampoline: the viewing it got, or an error.
 */
sealed class TrampolineEvent {
    class Received(
        val trampoline: ViewingConfig,
        val completionUrl: String,
        val sdkConfig: String,
        val impressionURLs: String
    ) : TrampolineEvent() {
        /**
         * The page shown once the ad is over: the completion URL, asking the server to complete the
         * viewing and show its thank-you phase.
         */
        val thankYouUrl: String
            get() = "$completionUrl&do_completion=1&phase=thank_you&recovery=1"
    }

    class Error(val error: String) : TrampolineEvent()
}

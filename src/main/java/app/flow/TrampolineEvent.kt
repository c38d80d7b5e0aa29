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
    ) : TrampolineEvent()

    class Error(val error: String) : TrampolineEvent()
}

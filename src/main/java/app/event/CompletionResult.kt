package app.event

/** What the ad server answered to an ad's completion. */
sealed class CompletionResult {
    object CompletionSuccess : CompletionResult()

    class CompletionFailure(val resultCode: Int, val message: String) : CompletionResult()
}

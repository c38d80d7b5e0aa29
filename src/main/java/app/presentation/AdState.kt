package app.presentation

/**
 * Each state carries the status string reported by presentation providers, e.g. "not_presenting".
 */
sealed class AdState(val status: String) {
    /** The ad presentation has started. */
    object StartedState : AdState("started")

    /** The ad presentation has finished. */
    object FinishedState : AdState("finished")

    /** The ad is in the proscenium state. */
    object ProsceniumState : AdState("proscenium")

    /** There is no current ad presentation. */
    object NotPresentingState : AdState("not_presenting")
}

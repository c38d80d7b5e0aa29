/*
 * Calling an instance dismisses the controller's ad, passing false.
 */
package app.presentation

private class ResetPresentationLambda(private val controller: DefaultPresentationController) {
    suspend operator fun invoke() {
        controller.onAdDismissed(false)
    }
}

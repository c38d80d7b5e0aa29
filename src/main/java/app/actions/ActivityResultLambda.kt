/*
 * Reports to the presentation scope's listener that the required-info step was cancelled.
 */
package app.actions

class ActivityResultLambda(
    private val presentationScope: PresentationScope
) {
    suspend operator fun invoke() {
        presentationScope.activityResultListener.onRequiredInfoCancelled()
    }

}

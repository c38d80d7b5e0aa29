/*
 * Reports dismissal with the stored visible flag to the owner's activityResultListener.
 */
package app.actions

class ResultNotifyLambda(
    private val owner: PresentationScope,
    private val visible: Boolean
) {
    suspend operator fun invoke() {
        owner.activityResultListener.onAdDismissed(visible)
    }
}

/*
 * Forwards an ad-dismissed result to the PresenterActions listener in a coroutine launched on the
 * given scope, so dispatchResult returns without waiting.
 */
package app.actions

import ad.model.UiComponents
import app.presentation.PresenterActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ResultDispatcher(
    val activityResultListener: PresenterActions,
    val uiComponents: UiComponents,
    val scope: CoroutineScope
) : CoroutineScope by scope {
    fun dispatchResult(visible: Boolean) {
        launch {
            activityResultListener.onAdDismissed(visible)
        }
    }
}

/*
 * Implements NoOffersPresenterFactory by building a new ResultDispatcher from the stored listener,
 * UI components and coroutine scope on each createPresenter call.
 */
package app.actions

import ad.model.UiComponents
import app.presentation.PresenterActions
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import kotlinx.coroutines.CoroutineScope

internal class NoOffersViewFactory(
    private val activityResultListener: PresenterActions,
    private val uiComponents: UiComponents,
    private val scope: CoroutineScope
) : NoOffersPresenterFactory {

    override fun createPresenter(activity: DraraTixNoOffersActivity): ResultDispatcher {
        return ResultDispatcher(activityResultListener, uiComponents, scope)
    }
}

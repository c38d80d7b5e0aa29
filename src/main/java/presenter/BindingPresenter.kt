package presenter

import app.presentation.AdController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tells the bound view model of the core JS how its view is doing: each name it is given
 * (onAttachedToWindow, onDetachedFromWindow, onCreate, onStart, onResume, onPause, onStop,
 * onDestroy) is published to the view model as an event of that name, without parameters.
 */
internal class BindingPresenter(
    private val adController: AdController,
    private val coroutineScope: CoroutineScope
) : LifecycleEventListener {

    override fun onLifecycleEvent(event: String) {
        coroutineScope.launch {
            adController.loadAd(event, null)
        }
    }
}

package app.actions

import app.event.CloseEventType
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ErrorDialogOkLauncher(
    private val controller: DraraTixBaseViewController
) : () -> Unit {
    override fun invoke() {
        controller.launch(Dispatchers.Main) {
            // Close is reported before the ad finishes, both on Main. invoke returns without waiting for
            // either.
            controller.adProgressTracking.reportClose(CloseEventType.ERROR_DIALOG_OK)
            controller.finishAdExperience()
        }
    }
}

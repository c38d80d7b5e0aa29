package app.actions

import app.event.CloseEventType
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ErrorDialogOkLauncher(
    private val controller: DraraTixBaseViewController
) {
    operator fun invoke() {
        controller.launch(Dispatchers.Main) {
            // Close is reported before v() runs, both on Main. invoke returns without waiting for
            // either.
            controller.h.reportClose(CloseEventType.ERROR_DIALOG_OK)
            controller.v()
        }
    }
}

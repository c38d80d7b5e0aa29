package alertdialog

import android.content.Context
import ad.model.ContentGroup

class AlertDialogPresenter(
        private val jsAlertDialogView: DialogView,
        private val webViewPresenter: WebViewPresenter,
        private val adDialogPresenter: AdDialogPresenter
) : DialogPresenter {

    // Maps the button text to its value
    private val buttonValues = mutableMapOf<String, String?>()

    /**
     * Fails with ClassCastException unless the view is an AlertDialogView; registers this
     * presenter for the view's callbacks.
     */
    init {
        (jsAlertDialogView as AlertDialogView).setPresenter(this)
    }

    override fun presentDialog(context: Context, presentDialog: ContentGroup) {
        val items = presentDialog.items
        if (presentDialog.name != null && items != null && items.isNotEmpty()) {
            // Only this dialog's buttons are shown and answered.
            buttonValues.clear()
            for (item in items) {
                // Keyless items are skipped; a repeated key keeps its first button position but
                // takes the later value.
                item.key?.run {
                    buttonValues[this] = item.value
                }
            }
            // The id is shown as the title and the name as the message.
            jsAlertDialogView.show(context, presentDialog.id, presentDialog.name, buttonValues.keys.toList())
        }
    }

    // This can be used to dismiss any visible dialog
    override fun dismiss() {
        jsAlertDialogView.dismiss()
    }

    override fun onButtonPressed(name: String) {
        buttonValues[name]?.let {
            if (it.isNotEmpty()) {
                webViewPresenter.onButtonValue(it)
            }
        }
    }

    override fun onShown() {
        adDialogPresenter.onShown()
    }

    override fun onDismissed() {
        adDialogPresenter.onDismissed()
    }
}

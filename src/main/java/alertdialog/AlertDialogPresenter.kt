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
        if (presentDialog.message != null && items != null && items.isNotEmpty()) {
            // Only this dialog's buttons are shown and answered.
            buttonValues.clear()
            for (item in items) {
                // Nameless items are skipped; a repeated name keeps its first button position but
                // takes the later value.
                item.name?.run {
                    buttonValues[this] = item.script
                }
            }
            jsAlertDialogView.show(context, presentDialog.title, presentDialog.message, buttonValues.keys.toList())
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

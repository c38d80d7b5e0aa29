/*
 * Shows a non-cancelable platform alert with a title, a message and up to three buttons. It
 * reports each button press, the show and the dismissal back to the presenter. setPresenter must
 * run before show, because presenter is lateinit and every callback reads it. The one live dialog
 * is held in dialog until its dismiss listener clears it, so a later dismiss call does nothing.
 */
package alertdialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import app.ads.core.AlertButtonListener

class AlertDialogView : DialogView {
    lateinit var presenter: DialogPresenter
        private set
    private var dialog: AlertDialog? = null

    override fun setPresenter(presenter: Any) {
        this.presenter = presenter as DialogPresenter
    }

    override fun show(context: Context, title: String?, message: String, buttonTexts: List<String>) {
        val buttonListeners = mutableListOf<AlertButtonListener>()
        dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .create()
        buttonTexts.forEachIndexed { i, buttonText ->
            // AlertDialog only supports 3: negative, neutral, and positive buttons
            if (i < 3) {
                val listener = DialogInterface.OnClickListener { dialogClicked ,_ ->
                    dialogClicked.dismiss()
                    presenter.onButtonPressed(buttonText)
                }
                val alertButtonListener = AlertButtonListener(listener)
                buttonListeners.add(alertButtonListener)
                // Index i maps to the button constant -i-1: 0 becomes BUTTON_POSITIVE (-1), 1
                // becomes BUTTON_NEGATIVE (-2) and 2 becomes BUTTON_NEUTRAL (-3).
                dialog!!.setButton(-i - 1, buttonText, alertButtonListener)
            }
        }
        dialog!!.setOnDismissListener {
            dialog = null
            presenter.onDismissed()
        }

        dialog!!.show()
        for (l in buttonListeners) {
            l.attachTo(dialog)
        }
        presenter.onShown()
    }

    override fun dismiss() {
        dialog?.dismiss()
    }
}

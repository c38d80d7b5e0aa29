package alertdialog

import android.content.Context

/**
 * The view of a dialog that an ad page asks for: a title, a message and up to three buttons.
 */
interface DialogView {
    /** The presenter this view reports to, a [DialogPresenter]. */
    fun setPresenter(presenter: Any)

    /**
     * Shows the dialog in [context] with one button for each of [buttonTexts].
     */
    fun show(context: Context, title: String?, message: String, buttonTexts: List<String>)

    /** Takes the dialog off screen, if it is shown. */
    fun dismiss()
}

package alertdialog

/**
 * The ad a dialog is shown over; it hears when the dialog comes and goes.
 */
interface AdDialogPresenter {
    /** The dialog is on screen. */
    fun onShown()

    /** The dialog is gone. */
    fun onDismissed()
}

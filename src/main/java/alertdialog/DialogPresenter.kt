package alertdialog

import ad.model.ContentGroup
import android.content.Context

/**
 * Presents a dialog that an ad page asks for and hears what its view does.
 */
interface DialogPresenter {
    /**
     * Shows [presentDialog] (title, message and buttons with their scripts) in [context].
     */
    fun presentDialog(context: Context, presentDialog: ContentGroup)

    /** Takes any shown dialog off screen. */
    fun dismiss()

    /** The user pressed the button with the text [name]. */
    fun onButtonPressed(name: String)

    /** The dialog is on screen. */
    fun onShown()

    /** The dialog is gone. */
    fun onDismissed()
}

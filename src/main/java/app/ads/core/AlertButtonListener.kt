package app.ads.core

import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewTreeObserver

/**
 * The click listener of a dialog button. It forwards each click to [clickListener] until the
 * dialog's window is gone, and then lets go of it, so a dialog kept by the system does not keep
 * what the listener refers to (such as the activity).
 */
class AlertButtonListener(
    private var clickListener: DialogInterface.OnClickListener?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        clickListener?.onClick(dialog, which)
    }

    /**
     * Ties this listener to the window of [dialog], which must be shown (created) already.
     */
    fun attachTo(dialog: Dialog?) {
        dialog?.window?.decorView?.viewTreeObserver?.addOnWindowAttachListener(
            object : ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() {
                    // Only the detach matters.
                }

                override fun onWindowDetached() {
                    clickListener = null
                }
            }
        )
    }
}

/*
 * Shows a modal, non-cancelable alert after an ad fails, choosing its message by whether the
 * active network reports a connection, and runs the caller's action when the OK button is pressed;
 * the last built dialog is kept so dismiss and isShowing act on it.
 */
package app.ads.core

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import com.draratix.android.R

internal class InternetErrorDialog : ErrorDialog {
    private var dialog: AlertDialog? = null

    override fun show(activity: Activity, onClickAction: () -> Unit) {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null and the no-internet message is shown;
        // a connected device gets the generic display error instead.
        val isNetworkConnected = cm.activeNetworkInfo?.isConnected ?: false
        val message = when {
            isNetworkConnected -> activity.getString(R.string.draratix_ad_display_error)
            else -> activity.getString(R.string.draratix_no_internet_error_message)
        }

        val buttonListener = AlertButtonListener(DialogInterface.OnClickListener { dialog, _ ->
            handleDismissClick(dialog, onClickAction)
        })
        val alertDialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setNegativeButton(activity.getString(android.R.string.ok), buttonListener)
            .setCancelable(false)
            .create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.apply {
            // A finishing activity skips show(), yet the dialog is still stored, so isShowing then
            // reports false.
            if (!activity.isFinishing) show()
        }.also { buttonListener.attachTo(it) }
        dialog = alertDialog
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    override val isShowing: Boolean
        get() = dialog?.isShowing ?: false

    private fun handleDismissClick(dialogInterface: DialogInterface, onClickAction: () -> Unit) {
        if (dialog?.isShowing == true) {
            dialogInterface.dismiss()
        }
        dialogInterface.dismiss()
        onClickAction()
    }
}

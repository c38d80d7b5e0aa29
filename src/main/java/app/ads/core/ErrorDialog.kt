package app.ads.core

import android.app.Activity

/**
 * The dialog a full-screen ad shows when it cannot go on: the connection is lost or the ad cannot
 * be displayed. Its only button ends the ad.
 */
interface ErrorDialog {
    /** Whether the dialog is on screen now. */
    val isShowing: Boolean

    /**
     * Shows the dialog over [activity]; [onClickAction] runs once the user has confirmed it.
     */
    fun show(activity: Activity, onClickAction: () -> Unit)

    /** Takes the dialog off screen, if it is shown. */
    fun dismiss()
}

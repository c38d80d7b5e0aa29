package app.ads.core

import android.content.Context

/**
 * Tells the user that a picture could not be saved.
 */
interface ToastPresenter {

    /**
     * Shows the failure message; callable from any dispatcher.
     */
    suspend fun showFailureToast(context: Context)
}

package com.draratix.android.sdk.activity

import app.event.CloseEventType

internal class NativeCloseButtonAction(private val controller: DraraTixVastViewController) {
    suspend operator fun invoke() {
        // Reports the ad as closed through the native close button.
        controller.reportAdClosedAction(closeAction = CloseEventType.NATIVE_CLOSE_BUTTON)
    }
}

/**
 * The close button of the video controls was tapped.
 */
internal suspend fun DraraTixVastViewController.onCloseButtonClicked() = NativeCloseButtonAction(this)()

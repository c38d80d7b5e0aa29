/*
 * Asks the overlay to save the picture at the URL carried by a StorePictureEvent.
 */
package app.actions

import app.fullscreen.JsEvent
import com.draratix.android.sdk.activity.DraraTixBaseViewController

internal suspend fun DraraTixBaseViewController.savePhotoAction(message: JsEvent) {
    draraTixOverlay.savePhoto((message as JsEvent.StorePictureEvent).url)
}

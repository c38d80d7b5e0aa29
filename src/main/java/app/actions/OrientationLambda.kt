/*
 * Picks a screen orientation from the requested orientation string and the auto-rotate flag, then
 * applies it through controller.listener.setOrientation. The when branches are tested in order:
 * "portrait" and "landscape" always win, otherwise a false autoRotate locks the current
 * orientation, and "none" is reached only when autoRotate is true. With autoRotate true and any
 * other value, including null, nothing is set.
 */
package app.actions

import android.content.pm.ActivityInfo
import android.util.DisplayMetrics
import android.view.Surface
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog

class OrientationLambda(
    private val orientation: String?,
    private val controller: DraraTixBaseViewController,
    private val autoRotate: Boolean
) {
    operator fun invoke() {
        when {
            orientation == "portrait" -> {
                controller.listener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }
            orientation == "landscape" -> {
                // SENSOR_LANDSCAPE lets the sensor choose either landscape direction, unlike the
                // fixed PORTRAIT above.
                controller.listener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            }
            !autoRotate -> {
                // Lock to the orientation the screen currently has
                val currentActivity = controller.activity
                val windowManager = currentActivity.windowManager
                val rotation = windowManager.defaultDisplay.rotation
                val display = DisplayMetrics()
                currentActivity.windowManager.defaultDisplay.getMetrics(display)
                val width = display.widthPixels
                val height = display.heightPixels
                // True when the device's natural orientation is portrait
                val orientation = if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
                    (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height
                ) {
                    // On natural-portrait devices rotations map directly; for example rotation 90
                    // with width 2000 and height 1000 yields LANDSCAPE.
                    when (rotation) {
                        Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        else -> {
                            DraraTixLog.e("Unknown screen orientation. Defaulting to portrait.")
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                } else {
                    // Natural-landscape devices and square screens, where width equals height,
                    // land here, so rotation 0 gives LANDSCAPE and rotation 90 gives PORTRAIT.
                    when (rotation) {
                        Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        else -> {
                            DraraTixLog.e("Unknown screen orientation. Defaulting to landscape.")
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }
                    }
                }
                // Uses the local orientation, which shadows the orientation property.
                controller.listener.setOrientation(orientation)
            }
            orientation == "none" -> {
                controller.listener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            }
        }
    }
}

/*
 * Publishes a containerVisibleChange event through the controller with data that always sets
 * visible to false.
 */
package app.actions

import com.draratix.android.sdk.activity.DraraTixBaseViewController

class ContainerVisibleLambda(
    private val controller: DraraTixBaseViewController
) {
    suspend operator fun invoke() {
        controller.publishEvent(
            eventName = "containerVisibleChange",
            data = mapOf("visible" to false)
        )
    }
}

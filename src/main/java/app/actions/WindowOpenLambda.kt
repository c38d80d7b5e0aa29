/*
 * Publishes a windowOpenAttemptWithData event carrying the url, which may be null, under the url
 * key.
 */
package app.actions

import com.draratix.android.sdk.activity.DraraTixBaseViewController

class WindowOpenLambda(
    private val controller: DraraTixBaseViewController,
    private val url: String?
) {
    suspend operator fun invoke() {
        controller.publishEvent(
            eventName = "windowOpenAttemptWithData",
            data = mapOf("url" to url)
        )
    }
}

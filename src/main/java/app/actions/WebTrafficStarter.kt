package app.actions

import com.draratix.android.sdk.activity.DraraTixWebTrafficViewController

/**
 * Records a timed event keyed by the given URL.
 */
internal suspend fun DraraTixWebTrafficViewController.WebTrafficStarter(url: String) {
    eventController.recordTimed(url)
}

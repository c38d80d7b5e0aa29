package app.actions

import android.content.Intent
import com.draratix.android.sdk.activity.DraraTixBaseViewController

/**
 * Passes the application context rather than the activity, plus this controller's view model.
 */
internal suspend fun DraraTixBaseViewController.ActivityResultCoroutine(requestCode: Int, resultCode: Int, data: Intent?) =
  activityBinder.onActivityResult(activity.applicationContext, requestCode, resultCode, data, fullScreenViewModel)

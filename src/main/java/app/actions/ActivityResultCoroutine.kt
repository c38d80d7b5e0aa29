package app.actions

import android.content.Intent
import com.draratix.android.sdk.activity.DraraTixBaseViewController

/**
 * Passes the application context rather than the activity, plus this controller.
 */
internal suspend fun DraraTixBaseViewController.ActivityResultCoroutine(requestCode: Int, resultCode: Int, data: Intent?) =
  w_3.a(activity.applicationContext, requestCode, resultCode, data, this)

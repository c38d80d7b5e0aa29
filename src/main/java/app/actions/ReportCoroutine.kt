package app.actions

import com.draratix.android.sdk.activity.DraraTixWebTrafficViewController

/**
 * The third value passed is always the string "0", never taken from input.
 */
internal suspend fun DraraTixWebTrafficViewController.ReportCoroutine(first: String, second: String) = R_2.recordTriple(first, second, "0")

/*
 * Records the id and name as an event triple whose third value is always "0".
 */
package app.actions

import com.draratix.android.sdk.activity.DraraTixWebTrafficViewController

internal suspend fun ReportCoroutine(controller: DraraTixWebTrafficViewController, id: String, name: String) =
    controller.eventController.recordTriple(id, name, "0")

/*
 * Parses a JSON dialog description into a ContentGroup of title, message and buttons, then shows
 * it through the controller's dialogPresenter unless the activity is finishing.
 */
package app.actions

import ad.model.ContentGroup
import app.ads.core.getStringOrNull
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONException
import org.json.JSONObject

class PresentDialogLambda(
    private val jsonString: String,
    private val controller: DraraTixBaseViewController

) {
    operator fun invoke() {
        DraraTixLog.d("presentDialog")
        val contentGroup = try {
            jsonString.let {
                val data = JSONObject(it)
                val title = data.getStringOrNull("title")
                val message = data.getStringOrNull("message")
                // A missing buttons array leaves buttons null rather than empty; each element must
                // be a JSON object and yields one button from its name and script.
                val buttons = data.optJSONArray("buttons")?.run {
                    List(length()) { index ->
                        getJSONObject(index).run {
                            ContentGroup.ContentItem(
                                getStringOrNull("name"),
                                getStringOrNull("script")
                            )
                        }
                    }
                }
                ContentGroup(title, message, buttons)
            }
        } catch (e: JSONException) {
            DraraTixLog.e(e.message.toString())
            return
        }
        if (!controller.activity.isFinishing) {
            controller.dialogPresenter.presentDialog(controller.activity, contentGroup)
        }
    }
}

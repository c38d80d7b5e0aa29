/*
 * Builds the no-ad message and the user info form styling from an optional JSON string, and parse
 * never throws out. A null input or malformed JSON yields built-in defaults for both parts.
 * Otherwise each part is read from its own key, and any missing field takes its default. The
 * shared parser in the companion holds no state.
 */
package ad.model

import app.footer.FooterUIModel
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONException
import org.json.JSONObject

class UiComponents(val noAd: NoAdMessage, val userInfoForm: UserInfoForm) {

    class UiComponentsParser {
        /**
         * Every path returns a UiComponents; a JSONException from the outer try is logged, and
         * execution then falls through to the defaults at the end.
         */
        fun parse(jsonString: String?): UiComponents {
            if (jsonString == null) {
                val noAd = NoAdMessage(
                    "This ad is not available based on your response. Tap close or the back key to continue.",
                    "#282828",
                    18
                )

                val userInfoForm = UserInfoForm(
                    "",
                    "FFFFFF",
                    16,
                    FooterUIModel.DEFAULT
                )

                return UiComponents(noAd, userInfoForm)
            } else {
                try {
                    val json = JSONObject(jsonString)

                    // If "user_info_form" exists but is not an object, getJSONObject throws to the
                    // outer catch, which discards a valid "no_ad" as well and returns both
                    // defaults.
                    val userInfoForm = if (!json.has("user_info_form")) {
                        UserInfoForm(
                            "",
                            "FFFFFF",
                            16,
                            FooterUIModel.DEFAULT
                        )
                    } else {
                        val userInfoFormJson = json.getJSONObject("user_info_form")

                        // Any exception while reading fields or parsing the footer replaces only
                        // the form, and the no-ad result is kept.
                        try {
                            UserInfoForm(
                                userInfoFormJson.optString("title", ""),
                                userInfoFormJson.optString("title_color", "FFFFFF"),
                                userInfoFormJson.optInt("title_size", 16),
                                FooterUIModel.parser.parse(userInfoFormJson.optJSONObject("footer"))
                            )
                        } catch (e: Exception) {
                            UserInfoForm(
                                "",
                                "FFFFFF",
                                16,
                                FooterUIModel.DEFAULT
                            )
                        }
                    }

                    // Fields fall back one by one: {"no_ad":{"title":"X"}} gives title X with
                    // colour #282828 and size 18.
                    val noAd = if (!json.has("no_ad")) {
                        NoAdMessage(
                            "This ad is not available based on your response. Tap close or the back key to continue.",
                            "#282828",
                            18
                        )
                    } else {
                        val noAdJson = json.getJSONObject("no_ad")

                        try {
                            NoAdMessage(
                                noAdJson.optString(
                                    "title",
                                    "This ad is not available based on your response. Tap close or the back key to continue."
                                ),
                                noAdJson.optString("title_color", "#282828"),
                                noAdJson.optInt("title_size", 18)
                            )
                        } catch (e: JSONException) {
                            NoAdMessage(
                                "This ad is not available based on your response. Tap close or the back key to continue.",
                                "#282828",
                                18
                            )
                        }
                    }

                    return UiComponents(noAd, userInfoForm)
                } catch (e: JSONException) {
                    DraraTixLog.e("Exception parsing UI Components")
                }
            }

            // Reached only after the outer catch, because every successful branch above returns
            // early.
            val noAd = NoAdMessage(
                "This ad is not available based on your response. Tap close or the back key to continue.",
                "#282828",
                18
            )

            val userInfoForm = UserInfoForm(
                "",
                "FFFFFF",
                16,
                FooterUIModel.DEFAULT
            )

            return UiComponents(noAd, userInfoForm)

        }
    }

    /**
     * One shared parser is enough because parse keeps no fields.
     */
    companion object {
        val parser = UiComponentsParser()
    }
}

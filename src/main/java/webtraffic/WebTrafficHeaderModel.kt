package webtraffic

import app.ads.core.parseHexColor
import org.json.JSONObject
import java.io.Serializable

/**
 * How the header of a web traffic ad looks: its title (which may hold HTML, colours included),
 * colours and the texts of its buttons. Colours are hex strings (RRGGBB or RRGGBBAA, with or
 * without #); sizes are in dp.
 */
class WebTrafficHeaderModel(
    val title: String,
    val backgroundColor: String,
    val minHeight: Int,
    val nextButtonText: String,
    val finishButtonText: String,
    val buttonColor: String,
    val chevronColor: String,
    val buttonMinHeight: Int,
    val buttonMinWidth: Int,
    val closeButtonColor: String,
    val spinnerColor: String,
    val pageIndicatorColor: String,
    val pageIndicatorSelectedColor: String
) : Serializable {

    /** A colour of this model as an Android colour int. */
    fun color(hex: String): Int = parseHexColor(hex.removePrefix("#"))

    object Parser {
        /** A null header, as when an ad has none, gives the defaults. */
        fun parse(json: JSONObject?): WebTrafficHeaderModel {
            val header = json ?: JSONObject()
            return WebTrafficHeaderModel(
                title = header.optString("title"),
                backgroundColor = header.optString("background_color", "FFFFFF"),
                minHeight = header.optInt("min_height", 60),
                nextButtonText = header.optString("next_button_text", "Next"),
                finishButtonText = header.optString("finish_button_text", "Finish"),
                buttonColor = header.optString("button_color", "4CAF50"),
                chevronColor = header.optString("chevron_color", "FFFFFF"),
                buttonMinHeight = header.optInt("button_min_height", 32),
                buttonMinWidth = header.optInt("button_min_width", 80),
                closeButtonColor = header.optString("close_button_color", "000000"),
                spinnerColor = header.optString("spinner_color", "4CAF50"),
                pageIndicatorColor = header.optString("page_indicator_color", "BDBDBD"),
                pageIndicatorSelectedColor = header.optString("page_indicator_selected_color", "4CAF50")
            )
        }
    }
}

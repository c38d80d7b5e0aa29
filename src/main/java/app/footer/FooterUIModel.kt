/*
 * Holds the footer's display settings and builds them from JSON. The nested Parser reads up to two
 * images plus the text, background colour, minimum height and header-colour flag. It returns a
 * shared empty default when it gets no JSON at all.
 */
package app.footer

import app.ads.core.getStringOrNull
import java.io.Serializable
import org.json.JSONObject

class FooterUIModel(
    val text: String? = null,
    var backgroundColor: String? = null,
    val minHeight: Int = 0,
    val icon1: FooterImage? = null,
    val icon2: FooterImage? = null,
    val empty: Boolean = false,
    val inheritHeaderColor: Boolean = false
) : Serializable {

    class Parser {
        fun parse(json: JSONObject?): FooterUIModel {
            var result: FooterUIModel? = null
            if (null != json) {
                var icon1: FooterImage? = null
                var icon2: FooterImage? = null

                if (json.has("images")) {
                    val images = json.getJSONArray("images")
                    if (images.length() > 0) {
                        // Only the first two entries are read, and any further images are ignored.
                        // A non-object entry throws ClassCastException, and a missing portrait_url
                        // throws JSONException. A missing height or width falls back to 15.
                        val imageJson = images[0] as JSONObject
                        val image = imageJson.optJSONObject("image")
                        if (null != image) {
                            icon1 = FooterImage(
                                portraitUrl = image.getString("portrait_url"),
                                height = image.optInt("height", 15),
                                width = image.optInt("width", 15),
                                link = image.getStringOrNull("link")
                            )
                        }
                    }

                    if (images.length() > 1) {
                        val imageJson = images[1] as JSONObject
                        val image = imageJson.optJSONObject("image")
                        if (null != image) {
                            icon2 = FooterImage(
                                portraitUrl = image.getString("portrait_url"),
                                height = image.optInt("height", 15),
                                width = image.optInt("width", 15),
                                link = image.getStringOrNull("link")
                            )
                        }
                    }
                }

                // optString returns an empty string rather than null for missing keys, so parsed
                // text and backgroundColor are never null. minHeight falls back to 51 when the key
                // is absent.
                result = FooterUIModel(
                    text = json.optString("text"),
                    backgroundColor = json.optString("background_color"),
                    minHeight = json.optInt("min_height", 51),
                    icon1 = icon1,
                    icon2 = icon2,
                    inheritHeaderColor = json.optBoolean("inherit_header_color")
                )
            }
            // result is null only when json was null, and then DEFAULT with empty set is returned.
            // Every parsed model keeps empty false.
            return result ?: DEFAULT
        }
    }

    companion object {
        val parser = Parser()
        /**
         * Shared instance with empty true and every other field at its constructor default.
         */
        val DEFAULT = FooterUIModel(empty = true)
    }
}

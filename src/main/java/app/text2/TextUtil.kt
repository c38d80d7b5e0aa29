package app.text2

import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

object TextUtil {
    /**
     * The catalog frame parameters, a JSON object, as an x-www-form-urlencoded POST body; text that
     * is not a JSON object is posted as it is.
     */
    fun toPostData(params: String): String = try {
        val json = JSONObject(params)
        json.keys().asSequence().joinToString("&") { key ->
            "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(json.get(key).toString(), "UTF-8")}"
        }
    } catch (e: JSONException) {
        params
    }
}

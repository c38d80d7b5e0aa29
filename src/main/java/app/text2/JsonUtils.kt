/*
 * Copies every key of jsonToAdd into this object, overwriting keys of the same name; null or empty
 * input changes nothing.
 */
package app.text2

import org.json.JSONObject

fun JSONObject.mergeJson(jsonToAdd: JSONObject?) {
    if (jsonToAdd != null && jsonToAdd.length() > 0) {
        val keys = jsonToAdd.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = jsonToAdd.get(key)
            this.put(key, value)
        }
    }
}

package app.ads.core

import org.json.JSONObject

/**
 * Gets a value from a [JSONObject] by key, and returns null if the value is null.
 */
internal fun JSONObject.getStringOrNull(key: String): String? {
    return when {
        // isNull is true for a missing key as well as JSON null, so neither one throws.
        isNull(key) -> null
        else -> getString(key)
    }
}

/*
 * Converts between JSON and the request types: parseConfig builds a RequestConfig from a
 * configuration string, and putHeaders stores response headers as a nested object.
 */
package network

import org.json.JSONObject

fun parseConfig(configJson: String) : RequestConfig {
    val jsonObject = JSONObject(configJson)

    // All four fields are required, and a missing key or a wrong type throws JSONException.
    val followRedirect = jsonObject.getBoolean("followRedirect")
    val timeoutMs = jsonObject.getInt("readTimeout")
    val connectionTimeoutMs = jsonObject.getInt("connectionTimeout")

    val headers = HashMap<String, String>()
    val headersObject = jsonObject.getJSONObject("headers")
    val keys = headersObject.keys()
    while (keys.hasNext()) {
        val next = keys.next()
        headers[next] = headersObject.getString(next)
    }

    return RequestConfig(followRedirect, timeoutMs, connectionTimeoutMs, headers)
}

fun JSONObject.putHeaders(key: String, headers : Map<String, List<String>>) {
    val jsonHeaders = JSONObject().apply {
        // Several values for one header are joined with ", ", so [a, b] becomes "a, b".
        for (entry in headers) {
            // Null keys are stored under an empty name.
            put(entry.key ?: "", entry.value.joinToString())
        }
    }
    put(key, jsonHeaders)
}

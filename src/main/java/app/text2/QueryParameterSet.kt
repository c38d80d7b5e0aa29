package app.text2

import org.json.JSONObject

/**
 * The parameters of a request to the ad server, merged from its sources in order: a later
 * source's key replaces an earlier one's.
 */
class QueryParameterSet(private vararg val sources: DeviceInfoSource) {

    suspend fun getParameters(): JSONObject {
        val parameters = JSONObject()
        sources.forEach { parameters.mergeJson(it.serializeAsync()) }
        return parameters
    }
}

/** The user's answers to a required-information form. */
class UserInfoParameters(private val parameters: Map<String, String>) : DeviceInfoSource {
    override suspend fun serializeAsync() = JSONObject(parameters)
}

/** Names the request the parameters are for. */
class NamedQueryParameter(private val requestName: String) : DeviceInfoSource {
    override suspend fun serializeAsync(): JSONObject = JSONObject().put("request_name", requestName)
}

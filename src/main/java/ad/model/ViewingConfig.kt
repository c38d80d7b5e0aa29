/*
 * Reads a viewing's setup from JSON: identifiers, a URL list, page-load scripts with an integer
 * map, timings, reward token, tracking lists and an update probability. Most fields use lenient
 * opt reads with empty or zero defaults. Invalid JSON, a page-load block without "map", or a
 * non-integer map key or value throws out of parse to the caller.
 */
package ad.model

import org.json.JSONObject

class ViewingConfig(
    val viewingId: String,
    val token: String,
    val urls: List<String>,
    pageLoadJS: PageLoadConfig,
    visitLength: Int,
    maxPageLoadWaitTime: Int,
    val rewardToken: String,
    /** The playback events of a video ad the catalog frame wants to hear of, such as "start". */
    val trackingEvents: List<String>,
    /** Where each of [trackingEvents] is posted, with the viewing id. */
    val trackingUrls: List<String>,
    val probability: Float
) {

    class PageLoadConfig(js: List<String>, map: Map<Int, Int>)

    class ViewingConfigParser {
        fun parse(jsonString: String): ViewingConfig {
            val json = JSONObject(jsonString)

            val viewingId = json.optString("viewing_id")
            val token = json.optString("token")
            val urls = mutableListOf<String>()

            // An absent "urls" array leaves the list empty.
            json.optJSONArray("urls")?.let { array ->
                for (i in 0 until array.length()) {
                    urls.add(array.getString(i))
                }
            }

            // optString also returns a nested object as its JSON text, so page_load_js may be
            // either an object or an encoded string, and both are parsed below.
            val pageLoadJson = json.optString("page_load_js")
            val pageLoadJS = if (pageLoadJson.isEmpty()) {
                PageLoadConfig(mutableListOf(), hashMapOf())
            } else {
                val pageLoadJson = JSONObject(pageLoadJson)

                val pageLoadJsUrls = mutableListOf<String>()
                pageLoadJson.optJSONArray("js")?.let { jsUrls ->
                    for (i in 0 until jsUrls.length()) {
                        pageLoadJsUrls.add(jsUrls.getString(i))
                    }
                }

                val pageMapJson = pageLoadJson.getJSONObject("map")
                val pageMap = hashMapOf<Int, Int>()

                // Keys are JSON strings, so each is converted with toInt: {"2":5} becomes 2 to 5,
                // while a key like "a" throws NumberFormatException.
                for (key in pageMapJson.keys()) {
                    val value = pageMapJson.getInt(key)
                    pageMap[key.toInt()] = value
                }

                PageLoadConfig(pageLoadJsUrls, pageMap)
            }

            // Missing timing values become 0.
            val visitLength = json.optInt("visit_length")
            val maximumPageLoadWaitTime = json.optInt("maximum_page_load_wait_time_in_seconds")
            val rewardToken = json.optString("reward_token")
            val trackingEvents = strings(json, "tracking_events")
            val trackingUrls = strings(json, "tracking_urls")
            // -1.0 marks an absent value; for example, 0.25 becomes 0.25f.
            val probability = json.optDouble("probability_of_duration_update", -1.0).toFloat()

            return ViewingConfig(
                viewingId,
                token,
                urls,
                pageLoadJS,
                visitLength,
                maximumPageLoadWaitTime,
                rewardToken,
                trackingEvents,
                trackingUrls,
                probability
            )
        }

        /** The strings of the array at [key] of [json]; none when it is absent. */
        private fun strings(json: JSONObject, key: String): List<String> {
            val array = json.optJSONArray(key) ?: return emptyList()
            return List(array.length()) { array.getString(it) }
        }
    }

    companion object {
        /**
         * One stateless parser shared by all callers.
         */
        val parser = ViewingConfigParser()

    }

}

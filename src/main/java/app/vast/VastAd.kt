package app.vast

import org.json.JSONArray
import org.json.JSONObject

/**
 * A VAST ad as the core JS hands it over, already parsed from its tag into JSON: the video, its
 * skip offset, click-through and tracking, and the measurement verifications.
 */
class VastAd(
    val video: VastVideo,
    val creative: VastCreative,
    val clickThroughUrl: String?,
    private val clickTrackingUrls: List<String>,
    val trackingEvents: List<VastTracking>,
    val verifications: List<VastVerification>
) {
    val isSkippable: Boolean
        get() = creative.skipOffset >= 0

    val playback = VastPlayback(video.duration.takeIf { hasDuration() }, if (isSkippable) (creative.skipOffset * 1000).toLong() else null)

    fun hasDuration() = video.duration > 0

    fun getClickTrackingUrls(): List<String> = clickTrackingUrls

    companion object {
        /**
         * @param json {video: {url, duration (ms)}, skip_offset (s, absent when not skippable),
         * click_through, click_tracking: [url], tracking_events: [{event, url}],
         * verifications: [{vendor_key, parameters, resources: [url], tracking_events}]}
         */
        @JvmStatic
        fun parse(json: JSONObject): VastAd {
            val video = json.getJSONObject("video")
            return VastAd(
                VastVideo(video.getString("url"), video.optLong("duration")),
                VastCreative(json.optDouble("skip_offset", -1.0)),
                json.optString("click_through").ifEmpty { null },
                json.optJSONArray("click_tracking").strings(),
                VastTracking.parseAll(json.optJSONArray("tracking_events")),
                json.optJSONArray("verifications").objects().map { verification ->
                    VastVerification(
                        verification.getString("vendor_key"),
                        verification.optString("parameters"),
                        verification.optJSONArray("resources").strings().map { VastResource(it) },
                        VastTracking.parseAll(verification.optJSONArray("tracking_events"))
                    )
                }
            )
        }
    }
}

class VastVideo(val url: String, val duration: Long)

/** @property skipOffset seconds after which the video can be skipped, negative when it can't be */
class VastCreative(val skipOffset: Double)

class VastPlayback(val durationMillis: Long?, val skipMillis: Long?)

class VastTracking(val event: String, val url: String) {
    companion object {
        fun parseAll(events: JSONArray?) = events.objects().map { VastTracking(it.getString("event"), it.getString("url")) }
    }
}

class VastResource(val url: String)

/** A measurement vendor's script with its parameters, and the URLs it reports to. */
class VastVerification(
    val vendorKey: String,
    val parameters: String,
    val resources: List<VastResource>,
    val trackingEvents: List<VastTracking>
)

private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else List(length()) { getString(it) }

private fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else List(length()) { getJSONObject(it) }

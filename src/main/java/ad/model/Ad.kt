package ad.model

import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.android.sdk.utility.HyprErrorType
import app.ads.core.MediaPlayabilityChecker
import app.ads.core.OperationResult
import app.ads.core.getStringOrNull
import app.event.ErrorLogger
import app.footer.FooterUIModel
import org.json.JSONException
import org.json.JSONObject
import webtraffic.WebTrafficHeaderModel
import java.io.Serializable

/**
 * The main type representing an [Ad] that an advertiser wishes to present to a user.
 * When parsed, all ads share the common data elements that are defined here.
 */
interface Ad : Serializable {

    companion object {
        const val NONE = 0
    }

    /** The id of this Ad. */
    val id: String

    /** The type of [Ad] represented by this [Ad]. */
    val type: String

    /** The Url that the webview displayed to the user should go through. */
    val catalogFrameUrl: String

    /** The reward token of this ad, if any. */
    val rewardToken: String?

    /** A flag to determine if the close button should be displayed or not. */
    val showCloseButton: Boolean

    /**
     * Seconds allowed for the offer to start. The parser falls back to 8 when the field is absent,
     * and mraid ads reuse this value as their preload timeout.
     */
    val offerInitiationTimeout: Int

    /**
     * Whether this ad specifies a particular orientation. Defaults to ANY unless specified to be
     * portrait or landscape
     */
    val allowedOrientation: Orientation

    /** The Cancellation Dialog of this ad. Can be null. */
    val cancellationDialog: CancellationDialog?

    /** The webview timeout of this ad. */
    val webviewTimeout: Int

    /** The user agent of this ad, if any. */
    val userAgent: String?

    object AdParser {
        /**
         * Parse a JSON string into an [Ad].
         * @param jsonString   The JSONString that we wish to parse.
         * @param strict       Passed on to the parsing of the url fields.
         */
        @JvmOverloads
        fun parse(
            jsonString: String,
            strict: Boolean = false,
            clientErrorController: ErrorLogger
        ): OperationResult<Ad> {
            // Every JSON or runtime error is logged and returned as a Failure, so callers never
            // see an exception from parsing.
            return try {
                val adJSON = JSONObject(jsonString)
                // "id" and "type" are required and throw when absent. The other fields fall back
                // to null, false or a default. Any orientation other than "portrait" or
                // "landscape", including a missing one, becomes ANY.
                val rootAd = OfferAd(
                    id = adJSON.getString("id"),
                    title = adJSON.getStringOrNull("title"),
                    description = adJSON.getStringOrNull("description"),
                    type = adJSON.getString("type"),
                    catalogFrameUrl = MediaPlayabilityChecker.instance.parseUrlField(
                        adJSON,
                        "catalog_frame_url",
                        DraraTixProperties.getBaseUrl() + "/embedded_offers/player",
                        strict,
                        clientErrorController
                    ),
                    rewardToken = adJSON.getStringOrNull("reward_token"),
                    showCloseButton = adJSON.optBoolean("show_close_button"),
                    offerInitiationTimeout = adJSON.optInt(
                        "offer_initiation_timeout_in_seconds",
                        8
                    ),
                    allowedOrientation = when (adJSON.optString("allowed_orientation", "")) {
                        "portrait" -> Orientation.PORTRAIT
                        "landscape" -> Orientation.LANDSCAPE
                        else -> Orientation.ANY
                    },
                    webviewTimeout = adJSON.optInt("webview_timeout", 1200),
                    cancellationDialog = when (val result = run<OperationResult<CancellationDialog>> {
                        // The dialog comes in as a JSON string, not a nested object. When it is
                        // missing, empty or malformed, the dialog is null and the ad still parses.
                        val dialogJson = adJSON.getStringOrNull("cancellation_dialog")
                        if (dialogJson.isNullOrEmpty()) {
                            OperationResult.Failure("String is null or empty")
                        } else {
                            try {
                                val dialog = JSONObject(dialogJson)
                                OperationResult.Success(
                                    CancellationDialog(
                                        dialog.getString("message"),
                                        dialog.getString("exit"),
                                        dialog.getString("continue")
                                    )
                                )
                            } catch (e: JSONException) {
                                OperationResult.Failure("Exception parsing cancellation dialog", cause = e)
                            }
                        }
                    }) {
                        is OperationResult.Success -> result.value
                        is OperationResult.Failure -> null
                    },
                    userAgent = adJSON.getStringOrNull("user_agent")
                )
                // Check the ad type, if webtraffic, parse the WebTrafficAd
                val ad = if (rootAd.type == "web_traffic") {
                    // These flags default to false when absent.
                    val skipProScenium = adJSON.optBoolean("skip_proscenium")
                    val skipThankYou = adJSON.optBoolean("skip_thank_you_screen")
                    val webTrafficHeader = WebTrafficHeaderModel.Parser.parse(adJSON.optJSONObject("web_traffic_header"))
                    val footerUiModel = FooterUIModel.parser.parse(adJSON.optJSONObject("footer"))
                    // A footer set to follow the header takes the header's color
                    if (footerUiModel.inheritHeaderColor) {
                        // This must run after both header and footer are parsed, because it
                        // overwrites the footer's own color with the header's.
                        footerUiModel.backgroundColor = webTrafficHeader.backgroundColor
                    }
                    DelegatingAd(
                        ad = rootAd,
                        skipProScenium = skipProScenium,
                        skipThankYou = skipThankYou,
                        webTrafficHeader = webTrafficHeader,
                        footerUiModel = footerUiModel
                    )
                } else if (rootAd.type == "mraid") {
                    // Only "web_traffic" and "mraid" get wrapped. Every other type is returned as
                    // the plain OfferAd.
                    PreloadedAd(
                        ad = rootAd,
                        preloadPlayerUrl = MediaPlayabilityChecker.instance.parseUrlField(
                            adJSON,
                            "preload_player_url",
                            "about:blank",
                            strict,
                            clientErrorController
                        ),
                        timeout = adJSON.optInt(
                            "preloaded_mraid_page_ready_timeout",
                            rootAd.offerInitiationTimeout
                        )
                    )
                } else rootAd
                OperationResult.Success(ad)
            } catch (e: JSONException) {
                DraraTixLog.e("Exception was thrown parsing Ad: ", e)
                // Parse failures are reported to the error logger as well as the local log.
                clientErrorController.logMessage(
                    HyprErrorType.HYPRErrorTypeJSONParsingFailure,
                    e.message ?: e.toString(),
                    2
                )
                OperationResult.Failure("JSON Exception thrown while parsing ad", cause = e)
            } catch (e: RuntimeException) {
                DraraTixLog.e("Exception was thrown parsing Ad: ", e)
                clientErrorController.logMessage(
                    HyprErrorType.HYPRErrorTypeJSONParsingFailure,
                    e.message ?: e.toString(),
                    2
                )
                OperationResult.Failure("Runtime exception thrown while parsing ad", cause = e)
            }
        }

    }
}

package app.compare

import app.js.JsEngine
import org.json.JSONObject

/**
 *  [BiddingSession] implementation for bidding
 *
 *  @property jsEngine a [JsEngine] instance for using the js engine
 */
class BiddingController(private val jsEngine: JsEngine) : BiddingSession {

    override fun getSessionToken(): String =
        jsEngine.runScriptSync("HYPRBiddingController.getSessionToken();") as String

    override fun loadBid(placementName: String, bidResponseData: String): Boolean {
        // JSONObject.quote turns each argument into an escaped, quoted JS string literal, so
        // quotes in the bid data cannot end the call early.
        return jsEngine.runScriptSync("HYPRBiddingController.loadBid(" + JSONObject.quote(placementName) + ", " + JSONObject.quote(bidResponseData) + ");") as Boolean
    }

}

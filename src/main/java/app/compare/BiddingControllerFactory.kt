/*
 * Exposes a static create method that wraps a JsEngine in a BiddingController.
 */
package app.compare

import app.js.JsEngine

class BiddingControllerFactory {
    companion object {
        @JvmStatic
        fun create(jsEngine: JsEngine): BiddingController {
            return BiddingController(jsEngine)
        }
    }
}

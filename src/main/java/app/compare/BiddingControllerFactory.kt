package app.compare

import app.js.Storage

class BiddingControllerFactory {
    companion object {
        /**
         * Lets Java callers use BiddingControllerFactory.create without going through Companion.
         */
        @JvmStatic
        fun create(jsEngine: Storage): BiddingController {
            return BiddingController(jsEngine)
        }
    }
}

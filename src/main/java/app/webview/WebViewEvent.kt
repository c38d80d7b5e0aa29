/*
 * Defines the closed set of commands and notifications exchanged with a web view, and each one
 * carries an id that is handed to EventResult. Because the class is sealed, a when over
 * WebViewEvent can cover every case. Most variants are data classes, so equality compares their
 * fields. They store the id again as eventId and override toString with a short label.
 */
package app.webview

import app.flow.EventResult

sealed class WebViewEvent(id: String) : EventResult(id) {
    /**
     * This is not a data class, so two instances are equal only if they are the same object; its
     * id is the empty string.
     */
    class EmptyEvent : WebViewEvent("") {
        companion object {
            val EMPTY = EmptyEvent()
        }
    }

    /**
     * The colour and the user agent arrive as raw strings, and nothing here parses or checks them.
     */
    data class WebViewConfigUpdateEvent(
        val eventId: String,
        val scrollable: Boolean,
        val bounceEnable: Boolean,
        val allowPinchGesture: Boolean,
        val linkPreview: Boolean,
        val javascriptEnabled: Boolean,
        val domStorageEnabled: Boolean,
        val loadWithOverviewMode: Boolean,
        val useWideViewPort: Boolean,
        val displayZoomControls: Boolean,
        val builtInZoomControls: Boolean,
        val supportMultiWindow: Boolean,
        val backgroundColor: String,
        val customUserAgent: String,
        val playbackRequiresUserAction: Boolean
    ) : WebViewEvent(eventId) {
        /**
         * The label drops the Event suffix, while LoadUrlEvent and LoadDataEvent keep it.
         */
        override fun toString(): String =
            "WebViewConfigUpdate(id=$eventId, scrollable=$scrollable, bounceEnable=$bounceEnable, " +
                "allowPinchGesture=$allowPinchGesture, linkPreview=$linkPreview, " +
                "javascriptEnabled=$javascriptEnabled, domStorageEnabled=$domStorageEnabled, " +
                "loadWithOverviewMode=$loadWithOverviewMode, useWideViewPort=$useWideViewPort, " +
                "displayZoomControls=$displayZoomControls, builtInZoomControls=$builtInZoomControls, " +
                "supportMultiWindow=$supportMultiWindow, backgroundColor=$backgroundColor, " +
                "customUserAgent=$customUserAgent, playbackRequiresUserAction=$playbackRequiresUserAction)"
    }

    data class ImageCapturedEvent(val eventId: String, val url: String) : WebViewEvent(eventId) {
        override fun toString(): String = "ImageCaptured(id=$eventId, url=$url)"
    }

    /**
     * userAgent is nullable, so a load request can come without a user-agent override.
     */
    data class LoadUrlEvent(val eventId: String, val url: String, val userAgent: String?) : WebViewEvent(eventId) {
        override fun toString(): String = "LoadUrlEvent(id=$eventId, url=$url, userAgent=$userAgent)"
    }

    data class LoadDataEvent(
        val eventId: String,
        val url: String,
        val data: String,
        val mimeType: String,
        val encoding: String
    ) : WebViewEvent(eventId) {
        /**
         * The whole data payload goes into the string, so logging this event prints the full
         * content.
         */
        override fun toString(): String =
            "LoadDataEvent(id=$eventId, url=$url, data=$data, mimeType=$mimeType, encoding=$encoding)"
    }

    /**
     * This is a plain class holding an array: equality is by identity, toString is the default
     * one, and id is not kept as a property.
     */
    class LoadScriptsEvent(id: String, val scripts: Array<String>) : WebViewEvent(id)
    data class PermissionResponseEvent(val eventId: String, val granted: Boolean, val permissionId: Int) :
        WebViewEvent(eventId) {
        override fun toString(): String =
            "PermissionResponse(id=$eventId, granted=$granted, permissionId=$permissionId)"
    }

    /**
     * These id-only events differ only by type, and handlers tell them apart with a when over the
     * sealed class.
     */
    data class AddJavascriptInterfaceEvent(val eventId: String) : WebViewEvent(eventId) {
        override fun toString(): String = "AddJavascriptInterface(id=$eventId)"
    }

    data class RemoveJavascriptInterfaceEvent(val eventId: String) : WebViewEvent(eventId) {
        override fun toString(): String = "RemoveJavascriptInterface(id=$eventId)"
    }

    data class PauseJavascriptExecutionEvent(val eventId: String) : WebViewEvent(eventId) {
        override fun toString(): String = "PauseJavascriptExecution(id=$eventId)"
    }

    data class ResumeJavascriptExecutionEvent(val eventId: String) : WebViewEvent(eventId) {
        override fun toString(): String = "ResumeJavascriptExecution(id=$eventId)"
    }

    data class NavigateBackEvent(val eventId: String) : WebViewEvent(eventId) {
        override fun toString(): String = "NavigateBack(id=$eventId)"
    }

    data class NavigateForwardEvent(val eventId: String) : WebViewEvent(eventId) {
        override fun toString(): String = "NavigateForward(id=$eventId)"
    }

    /**
     * The SDK was initialized again; it reaches every web view of the placement.
     */
    object SDKReInitEvent : WebViewEvent("") {
        /**
         * This is a singleton with an empty id, so it is not tied to any one request.
         */
        override fun toString(): String = "SDKReInit"
    }
}

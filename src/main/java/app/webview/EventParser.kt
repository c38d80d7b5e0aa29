/*
 * Turns JSON messages from the core JS into typed events for four families: web view, banner,
 * in-app browser and full-screen JS events. Each method parses the string once, switches on the
 * required "type" field and reads only the fields that kind needs. Required fields use get, which
 * throws JSONException when the key is missing; optional ones use opt with a default. Malformed
 * JSON or a missing type also throws, so the caller gets an exception instead of an event. The
 * object keeps no state, so its methods can be called in any order.
 */
package app.webview

import ad.events.BannerEvent
import app.fullscreen.JsEvent
import bridge.event.AppJsEventFactory
import bridge.event.BrowserEvent
import bridge.event.CaptureImageFactory
import bridge.event.DisplayErrorFactory
import bridge.event.OnPermissionRequestFactory
import bridge.event.ShowCalendarFactory
import bridge.event.StorePictureFactory
import org.json.JSONObject

/**
 * Reads the events that the core JS sends as JSON, their kind under "type", into the event of each
 * view model type. An unknown kind gives the family's empty or unknown event.
 */
internal object EventParser {

    /**
     * The id passes into each event unchanged. For "webViewConfiguration" every flag is optional
     * with its own default, so a bare {"type":"webViewConfiguration"} yields scrolling, JavaScript
     * and DOM storage on, zoom controls and multi-window off, and background "FFFFFF". For
     * "loadUrl" an absent or empty userAgent becomes null, because optString returns an empty
     * string when the key is missing.
     */
    fun parseEvent(id: String, json: String): WebViewEvent {
        val event = JSONObject(json)
        // Kinds not listed return the shared EmptyEvent.EMPTY, which carries no id.
        return when (event.getString("type")) {
            "webViewConfiguration" -> WebViewEvent.WebViewConfigUpdateEvent(
                id,
                event.optBoolean("scrollable", true),
                event.optBoolean("bounceEnable", true),
                event.optBoolean("allowPinchGesture", false),
                event.optBoolean("linkPreview", false),
                event.optBoolean("javascriptEnabled", true),
                event.optBoolean("domStorageEnabled", true),
                event.optBoolean("loadWithOverviewMode", true),
                event.optBoolean("useWideViewPort", true),
                event.optBoolean("displayZoomControls", false),
                event.optBoolean("builtInZoomControls", false),
                event.optBoolean("supportMultiWindow", false),
                event.optString("backgroundColor", "FFFFFF"),
                event.optString("customUserAgent", ""),
                event.optBoolean("playbackRequiresUserAction", true)
            )
            "loadUrl" -> WebViewEvent.LoadUrlEvent(id, event.getString("url"), event.optString("userAgent").ifEmpty { null })
            "loadData" -> WebViewEvent.LoadDataEvent(
                id,
                event.optString("url"),
                event.getString("data"),
                event.optString("mimeType", "text/html"),
                event.optString("encoding", "UTF-8")
            )
            "loadScripts" -> event.getJSONArray("scripts").let { scripts ->
                WebViewEvent.LoadScriptsEvent(id, Array(scripts.length()) { scripts.getString(it) })
            }
            "imageCaptured" -> WebViewEvent.ImageCapturedEvent(id, event.optString("url"))
            "permissionResponse" -> WebViewEvent.PermissionResponseEvent(id, event.getBoolean("granted"), event.getInt("permissionId"))
            "addJavascriptInterface" -> WebViewEvent.AddJavascriptInterfaceEvent(id)
            "removeJavascriptInterface" -> WebViewEvent.RemoveJavascriptInterfaceEvent(id)
            "pauseJavascriptExecution" -> WebViewEvent.PauseJavascriptExecutionEvent(id)
            "resumeJavascriptExecution" -> WebViewEvent.ResumeJavascriptExecutionEvent(id)
            "navigateBack" -> WebViewEvent.NavigateBackEvent(id)
            "navigateForward" -> WebViewEvent.NavigateForwardEvent(id)
            else -> WebViewEvent.EmptyEvent.EMPTY
        }
    }

    /**
     * An unknown kind keeps both the id and the raw json in UnknownJsEvent, so the unread message
     * travels on with the event. "resetPresenter" is the only kind here that drops the id, and
     * "storePicture" maps to SavePhoto.
     */
    fun parseBannerEvent(id: String, json: String): BannerEvent {
        val event = JSONObject(json)
        return when (event.getString("type")) {
            "noFill" -> BannerEvent.NoFill(id)
            "loadAdSuccess" -> BannerEvent.LoadAdSuccess(id)
            "showDraraTixBrowser" -> BannerEvent.ShowDraraTixBrowser(id, event.getString("url"))
            "showPlatformBrowser" -> BannerEvent.ShowPlatformBrowser(id, event.getString("url"))
            "openOutsideApplication" -> BannerEvent.OpenOutsideApplication(id, event.getString("url"))
            "createCalendarEvent" -> BannerEvent.CreateCalendarEvent(id, event.getString("data"))
            "storePicture" -> BannerEvent.SavePhoto(id, event.getString("url"))
            "adClicked" -> BannerEvent.AdClicked(id)
            "browserClosed" -> BannerEvent.BrowserClosed(id)
            "renderError" -> BannerEvent.RenderError(id, event.optString("message"))
            "resetPresenter" -> BannerEvent.ResetPresenter
            else -> BannerEvent.UnknownJsEvent(id, json)
        }
    }

    /**
     * Several kinds are built through factory functions rather than event constructors. For
     * "permissionRequest" both the "permissions" array and "permissionId" are required:
     * permissions ["camera"] with permissionId 3 gives a one-element list and id 3. The
     * navigationUI flags default to false and its title to an empty string when absent. Unknown
     * kinds give EmptyEvent.
     */
    fun parseBrowserEvent(id: String, json: String): BrowserEvent {
        val event = JSONObject(json)
        return when (event.getString("type")) {
            "openShareSheet" -> BrowserEvent.OpenShareSheet(id, event.getString("data"))
            "captureImage" -> CaptureImageFactory(id)
            "storePicture" -> StorePictureFactory(id, event.getString("url"))
            "showCalendar" -> ShowCalendarFactory(id, event.getString("data"))
            "displayError" -> DisplayErrorFactory(id, event.optString("message"))
            "permissionRequest" -> event.getJSONArray("permissions").let { permissions ->
                OnPermissionRequestFactory(id, List(permissions.length()) { permissions.getString(it) }, event.getInt("permissionId"))
            }
            "appJsEvent" -> AppJsEventFactory(id, event.getString("method"), event.optString("args"))
            "presentBrowserView" -> BrowserEvent.PresentBrowserView(id)
            "closeBrowser" -> BrowserEvent.CloseBrowser(id)
            "presentationStateChange" -> BrowserEvent.PresentationStateChange(
                id, event.optString("from"), event.optString("to"), event.optString("url")
            )
            "navigationUI" -> BrowserEvent.NavigationUIEvent(
                id, event.optBoolean("enableBack"), event.optBoolean("enableForward"), event.optString("title")
            )
            else -> BrowserEvent.EmptyEvent
        }
    }

    /**
     * Full-screen events carry no id. Only "storePicture" is matched by name; every other type,
     * known or not, is read as an app JS call. Such a message needs a "method" field, or getString
     * throws JSONException. Its "args" field is optional and defaults to an empty string.
     */
    fun parseJsEvent(json: String): JsEvent {
        val event = JSONObject(json)
        return when (event.getString("type")) {
            "storePicture" -> JsEvent.StorePictureEvent(event.getString("url"))
            else -> JsEvent.AppJsEvent(event.getString("method"), event.optString("args"))
        }
    }
}

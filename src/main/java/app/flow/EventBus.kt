package app.flow

import ad.events.BannerEvent
import app.ads.core.JsBridgeObject
import app.fullscreen.JsEvent
import app.js.JsEngine
import app.webview.EventParser
import app.webview.WebViewEvent
import bridge.event.BrowserEvent
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONException
import java.util.concurrent.ConcurrentHashMap

/**
 * The event bus between the core JS and the views: the core JS posts each update, under the name
 * HYPREventBus, to a placement's flow of the view model type it names.
 */
internal class EventBus(jsEngine: JsEngine) : FlowRepository, JsBridgeObject {

    private val offers = ConcurrentHashMap<String, MutableSharedFlow<JsEvent>>()
    private val messages = ConcurrentHashMap<String, MutableSharedFlow<WebViewEvent>>()
    private val events = ConcurrentHashMap<String, MutableSharedFlow<BannerEvent>>()
    private val updates = ConcurrentHashMap<String, MutableSharedFlow<BrowserEvent>>()

    init {
        jsEngine.exposeObject(this, "HYPREventBus")
    }

    override fun observeOffers(placementName: String) = offers.flowOf(placementName)

    override fun observeMessages(placementName: String) = messages.flowOf(placementName)

    override fun observeEvents(placementId: String) = events.flowOf(placementId)

    override fun observeUpdates(placementId: String) = updates.flowOf(placementId)

    /**
     * @param key the id of the view model the update is for
     * @param payload the event as JSON, its kind under "type"
     * @param source the view model type: fullscreen, webview, banner or browser
     * @return false when the update could not be read or had no room
     */
    @RetainMethodSignature
    override fun postUpdate(placementId: String, key: String, payload: String, source: String): Boolean = try {
        when (source) {
            "fullscreen" -> offers.flowOf(placementId).tryEmit(EventParser.parseJsEvent(payload))
            "webview" -> messages.flowOf(placementId).tryEmit(EventParser.parseEvent(key, payload))
            "banner" -> events.flowOf(placementId).tryEmit(EventParser.parseBannerEvent(key, payload))
            "browser" -> updates.flowOf(placementId).tryEmit(EventParser.parseBrowserEvent(key, payload))
            else -> false
        }
    } catch (e: JSONException) {
        DraraTixLog.e("Could not read the $source update for $placementId: ${e.message}")
        false
    }

    private fun <T> ConcurrentHashMap<String, MutableSharedFlow<T>>.flowOf(placement: String) =
        getOrPut(placement) { MutableSharedFlow(extraBufferCapacity = EVENT_BUFFER) }

    private companion object {
        const val EVENT_BUFFER = 64
    }
}

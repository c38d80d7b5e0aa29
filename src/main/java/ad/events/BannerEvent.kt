/*
 * Defines each banner event as a subclass that passes its id up to EventResult, some adding a url
 * or raw string value. The base is abstract rather than sealed, so a when over these events needs
 * an else branch.
 */
package ad.events

import app.flow.EventResult

/**
 * What the core JS tells a banner.
 */
abstract class BannerEvent(id: String) : EventResult(id) {
    class NoFill(id: String) : BannerEvent(id)
    class LoadAdSuccess(id: String) : BannerEvent(id)
    class ShowDraraTixBrowser(id: String, val url: String) : BannerEvent(id)
    class ShowPlatformBrowser(id: String, val url: String) : BannerEvent(id)
    class OpenOutsideApplication(id: String, val url: String) : BannerEvent(id)
    class UnknownJsEvent(id: String, val value: String) : BannerEvent(id)
    class CreateCalendarEvent(id: String, val value: String) : BannerEvent(id)
    class SavePhoto(id: String, val value: String) : BannerEvent(id)
    class AdClicked(id: String) : BannerEvent(id)
    class BrowserClosed(id: String) : BannerEvent(id)
    class RenderError(id: String, val value: String) : BannerEvent(id)
    /**
     * These two are singletons with a fixed id, shared by every use.
     */
    object ResetPresenter : BannerEvent("")
    object SDKReInitEvent : BannerEvent("")
}

package app.fullscreen

/**
 * What the core JS hands a full-screen ad: a call of its page, or a new initialization.
 */
abstract class JsEvent {
    /** A call the ad page made on its JS interfaces, such as closeAd or pageReady. */
    class AppJsEvent(val method: String, val args: String) : JsEvent()

    class StorePictureEvent(val url: String) : JsEvent()

    object SDKReInitEvent : JsEvent()
}

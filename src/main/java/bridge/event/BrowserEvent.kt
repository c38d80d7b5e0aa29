/*
 * Defines the closed set of events a browser bridge can emit; each is an EventResult that hands
 * its id to the parent constructor. Because the class is sealed, a when over BrowserEvent without
 * an else branch must list every subtype, so adding one forces those branches to change. Data
 * subtypes compare by their own declared fields, while the two objects are singletons.
 */
package bridge.event

import app.flow.EventResult

sealed class BrowserEvent(id: String): EventResult(id) {

    object EmptyEvent: BrowserEvent("")

    data class OpenShareSheet(
        val id: String,
        val data: String
    ): BrowserEvent(id)

    data class CaptureImage(
        val id: String
    ): BrowserEvent(id)

    data class StorePictureEvent(
        val id: String,
        val url: String,
    ): BrowserEvent(id)

    data class ShowCalendarEvent(
        val id: String,
        val data: String
    ): BrowserEvent(id)

    data class DisplayErrorEvent(
        val id: String,
        val message: String
    ): BrowserEvent(id)

    /**
     * Carries the requested permission names together with an integer permissionId kept beside
     * them.
     */
    data class OnPermissionRequest(
        val id: String,
        val permission: List<String>,
        val permissionId: Int
    ): BrowserEvent(id)

    data class AppJSEvent(
        val id: String,
        val method: String,
        val args: String
    ): BrowserEvent(id)

    data class PresentBrowserView(
        val id: String
    ): BrowserEvent(id)

    data class CloseBrowser(
        val id: String
    ): BrowserEvent(id)

    data class PresentationStateChange(
        val id: String,
        val from: String,
        val to: String,
        val url: String
    ): BrowserEvent(id)

    data class NavigationUIEvent(
        val id: String,
        val enableBack: Boolean,
        val enableForward: Boolean,
        val title: String
    ): BrowserEvent(id)

    /**
     * The SDK was initialized again; it reaches every browser of the placement.
     */
    object SDKReInitEvent: BrowserEvent("")

}

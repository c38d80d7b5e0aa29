/*
 * Builds a StorePictureEvent from an id and a picture url.
 */
package bridge.event

object StorePictureFactory: (String, String) -> BrowserEvent {
    override operator fun invoke(id: String, url: String): BrowserEvent {
        return BrowserEvent.StorePictureEvent(id, url)
    }
}

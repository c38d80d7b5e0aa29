/*
 * Builds a CaptureImage event from an id, usable as a one-argument function.
 */
package bridge.event

object CaptureImageFactory: (String) -> BrowserEvent {
    override fun invoke(id: String): BrowserEvent {
        return BrowserEvent.CaptureImage(id)
    }
}

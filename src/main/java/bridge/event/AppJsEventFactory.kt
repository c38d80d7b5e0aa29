/*
 * Implements a three-string function that wraps an id, a method and args, in that order, into an
 * AppJSEvent.
 */
package bridge.event

object AppJsEventFactory: (String, String, String) -> BrowserEvent {
    override fun invoke(
        id: String,
        method: String,
        args: String
    ): BrowserEvent {
        return BrowserEvent.AppJSEvent(id, method, args)
    }
}

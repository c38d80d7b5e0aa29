/*
 * Turns an id and an error message into a DisplayErrorEvent, so it can be passed anywhere a
 * two-argument function is expected.
 */
package bridge.event

object DisplayErrorFactory: (String, String) -> BrowserEvent {
    override operator fun invoke(
        id: String,
        errorMessage: String
    ): BrowserEvent {
        return BrowserEvent.DisplayErrorEvent(id, errorMessage)
    }
}

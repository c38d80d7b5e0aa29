/*
 * Wraps an id and calendar data into a ShowCalendarEvent.
 */
package bridge.event

object ShowCalendarFactory: (String, String) -> BrowserEvent {
    override operator fun invoke(id: String, calData: String): BrowserEvent {
        return BrowserEvent.ShowCalendarEvent(id, calData)
    }
}

package bridge.event

object AppJsEventFactory: (String, String, String) -> BrowserEvent {
    override fun invoke(
        id: String,
        body: String,
        args: String
    ): BrowserEvent {
        // The second argument, named body here, becomes the event's method field.
        return BrowserEvent.AppJSEvent(id, body, args)
    }
}

package app.flow

/**
 * An event the core JS sends to one bound view model, whose id it carries; an empty id reaches
 * every view model of the placement.
 */
abstract class EventResult(val viewModelId: String)

package app.ads.core

/**
 * Holds a boolean flag, optionally paired with a duration.
 */
internal sealed class FlagState {
    class Flag(val enabled: Boolean = false) : FlagState()
    class TimedFlag(val enabled: Boolean, val durationMs: Long) : FlagState()
}

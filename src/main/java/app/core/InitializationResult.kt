package app.core

/**
 * What the core JS made of the init answer.
 */
sealed class InitializationResult {
    /** Run the core JS at coreJSURL instead, if it can be had within timeout seconds. */
    class UpdateJavascript(val coreJSURL: String, val timeout: Int) : InitializationResult()

    /** Go back to the core JS bundled with the SDK. */
    object RollbackJavascript : InitializationResult()

    class Success(val placementJSON: String) : InitializationResult()

    class Failed(val error: String) : InitializationResult()
}

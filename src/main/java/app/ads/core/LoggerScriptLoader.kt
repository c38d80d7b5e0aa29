package app.ads.core

/**
 * Loads a script into the JS engine for the core JS to use.
 */
internal interface LoggerScriptLoader {
    /** Gives the core JS a console whose lines reach the SDK's log. */
    suspend fun loadLoggerScript()
}

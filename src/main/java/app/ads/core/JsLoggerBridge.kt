package app.ads.core

import app.js.JsEngine
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Injects a logger object into JavaScript that the JS layer can use to send its log messages to
 * the DraraTixCore DraraTixLog Utility system.
 *
 * @property jsEngine The [JsEngine] that is used to load this JS functionality into.
 */
internal class JsLoggerBridge constructor(
    private val jsEngine: JsEngine
) : LoggerScriptLoader {

    init {
        // Runs on construction. The script in loadLoggerScript refers to HYPRLogger, so the two
        // names must match.
        jsEngine.exposeObject(this, "HYPRLogger")
    }

    /**
     * Invoked by the JavaScript.
     */
    @RetainMethodSignature
    fun log(message: String) {
        DraraTixLog.i("DraraTixCore", message)
    }

    /**
     * Invoked by the JavaScript.
     */
    @RetainMethodSignature
    fun warn(message: String) {
        DraraTixLog.w("DraraTixCore", message)
    }

    /**
     * Invoked by the JavaScript.
     */
    @RetainMethodSignature
    fun debug(message: String) {
        DraraTixLog.longDebugLog("DraraTixCore", message)
    }

    /**
     * Invoked by the JavaScript.
     */
    @RetainMethodSignature
    fun error(message: String) {
        DraraTixLog.e("DraraTixCore", message)
    }

    override suspend fun loadLoggerScript() {
        // console is built with Logger as its prototype, so JS console.log, warn, error and debug
        // calls reach the methods above.
        jsEngine.runScript("""
            const Logger = {
              warn: HYPRLogger.warn,
              log: HYPRLogger.log,
              error: HYPRLogger.error,
              debug: HYPRLogger.debug
            };
            const console = Object.create(Logger);""".trimIndent())
    }
}

/*
 * Lets scripts in the JS engine run a script after a delay, keyed by an id. Each timer is a
 * coroutine in the given scope, kept in the map until it fires or is stopped.
 */
package app.ads.core

import com.draratix.android.sdk.annotation.RetainMethodSignature
import app.js.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NativeTimer(
    private val jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope
): JsBridgeObject {
    init {
        jsEngine.exposeObject(this, "HYPRNativeTimer")
    }

    private val activeTimers: MutableMap<String, Job> = HashMap<String, Job>()

    @RetainMethodSignature
    fun startNativeTimer(id: String, seconds: Long, script: String) {
        activeTimers[id] = coroutineScope.launch {
            // The delay is given in seconds and converted to milliseconds; for example, 5 gives a
            // 5000 ms delay.
            delay(seconds * 1000)
            jsEngine.runScript(script)
            activeTimers.remove(id)
        }
    }

    @RetainMethodSignature
    fun stopTimer(id: String) {
        activeTimers[id]?.cancel()
        activeTimers.remove(id)
    }

}

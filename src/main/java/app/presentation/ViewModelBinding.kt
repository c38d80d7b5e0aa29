/*
 * Runs the bind script once at construction and keeps its string result as the ad id, which every
 * later script passes to the presentation controller. showAd and loadAd publish an event with the
 * same script, differing only in how the engine evaluates it; refresh runs the destroy script for
 * that id.
 */
package app.presentation

import app.js.JsEngine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Binds a JavaScript view model with the given bind script and publishes events to it.
 */
internal class ViewModelBinding(
    private val jsEngine: JsEngine,
    private val viewModelReceiver: ViewModelType,
    bindScript: String,
    private val destroyScript: String
) : AdController {

    private val bindResult: String? = jsEngine.runScriptSync(bindScript) as String?

    override fun getAdId(): String? = bindResult

    override fun showAd(eventName: String, params: Map<String, Any?>?): Any? {
        // Null values are dropped, then the map becomes a one-element JSON array; a null map gives
        // "[]", e.g. {a=1, b=null} yields [{"a":1}].
        val safeParams = params?.filterValues { it != null }
        val arguments = if (safeParams != null) JSONArray().put(JSONObject(safeParams)).toString() else "[]"
        val script =
            "HYPRPresentationController.publishEvent('$bindResult', ${viewModelReceiver.typeName}, '$eventName', $arguments);"
        return jsEngine.runScriptSync(script)
    }

    override suspend fun loadAd(eventName: String, params: Map<String, Any?>?): Any? {
        val safeParams = params?.filterValues { it != null }
        val arguments = if (safeParams != null) JSONArray().put(JSONObject(safeParams)).toString() else "[]"
        val script =
            "HYPRPresentationController.publishEvent('$bindResult', ${viewModelReceiver.typeName}, '$eventName', $arguments);"
        // Builds the same script as showAd, but evaluates it with runScriptForResult instead.
        return jsEngine.runScriptForResult(script)
    }

    override suspend fun refresh() {
        val script = "$destroyScript('$bindResult');"
        jsEngine.runScriptSync(script)
    }
}

package app.presentation

import app.js.Storage
import org.json.JSONArray
import org.json.JSONObject

/**
 * Binds a JavaScript view model with the given bind script and publishes events to it.
 */
internal class ViewModelBinding(
    private val jsEngine: Storage,
    private val viewModelReceiver: ViewModelType,
    bindScript: String,
    private val destroyScript: String
) : AdController {

    /**
     * The bind script runs once, at construction. Its string result is the id used in every later
     * publish and destroy script. A null result is written into those scripts as 'null'.
     */
    private val bindResult: String? = jsEngine.readSync(bindScript) as String?

    override fun getAdId(): String? = bindResult

    override fun showAd(eventName: String, params: Map<String, Any?>?): Any? {
        // Null values are dropped before JSONObject conversion, so {a=1, b=null} becomes
        // [{"a":1}]. A null params map becomes "[]".
        val safeParams = params?.filterValues { it != null }
        val arguments = if (safeParams != null) JSONArray().put(JSONObject(safeParams)).toString() else "[]"
        val script =
            "HYPRPresentationController.publishEvent('$bindResult', ${viewModelReceiver.typeName}, '$eventName', $arguments);"
        return jsEngine.readSync(script)
    }

    override suspend fun loadAd(eventName: String, params: Map<String, Any?>?): Any? {
        val safeParams = params?.filterValues { it != null }
        val arguments = if (safeParams != null) JSONArray().put(JSONObject(safeParams)).toString() else "[]"
        val script =
            "HYPRPresentationController.publishEvent('$bindResult', ${viewModelReceiver.typeName}, '$eventName', $arguments);"
        // Builds the same script as showAd, but evaluates it with executeJavaScriptValue instead.
        return jsEngine.executeJavaScriptValue(script)
    }

    override suspend fun refresh() {
        // For example, this produces destroyWebView('id'); with the bound id.
        val script = "$destroyScript('$bindResult');"
        jsEngine.readSync(script)
    }
}

/*
 * Lets scripts in the JS engine start HTTP requests and cancel them by id. Each request runs as a
 * coroutine on the IO dispatcher. It parses the connection configuration, reads the response as
 * text, and reports back by running the script function named by callback with the id and a JSON
 * object. Success sends headers, code and body, and failure sends code and error. An
 * IllegalArgumentException, including one from an unreadable configuration, sends code -1. Running
 * jobs are tracked by id in a synchronized map that request, abortRequest and the coroutines all
 * share.
 */
package network

import app.ads.core.JsBridgeObject
import app.js.JsEngine
import app.text.readText
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections

internal class NativeNetworkController(
    private val networkController: RequestService,
    private val jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : JsBridgeObject {

    /**
     * Maps each request id to its job, and a null value marks an id that has finished or been
     * aborted.
     */
    private val activeJobs: MutableMap<String, Job?> = Collections.synchronizedMap(mutableMapOf())

    init {
        // Registers this object under that name so scripts can call request and abortRequest.
        jsEngine.exposeObject(this, "HYPRNativeNetworkController")
    }

    @RetainMethodSignature
    fun request(id: String, url: String, body: String?, method: String, connectionConfiguration: String, callback: String) {

        // A second request with the same id overwrites the entry, so abortRequest then reaches
        // only the newer job.
        activeJobs[id] = coroutineScope.launch(ioDispatcher) {
            try {
                DraraTixLog.d("Network request $id to $url with method $method")

                // A configuration that can't be read fails the request like an invalid argument.
                val requestConfig = try {
                    parseConfig(connectionConfiguration)
                } catch (e: JSONException) {
                    throw IllegalArgumentException(e.message, e)
                }
                // The lambda reads the whole stream into a string and closes it, so the success
                // body is that text.
                val result = networkController.downloadStream(url, body, method, requestConfig) {
                    it.use { inputStream -> inputStream.readText() }
                }

                when (result) {
                    is HttpResult.Success -> {
                        DraraTixLog.d("Network response returned with ${result.body}")

                        val jsonResponse = JSONObject()
                        jsonResponse.putHeaders("headers", result.headers)
                        jsonResponse.put("code", result.statusCode())
                        jsonResponse.put("body", result.body)

                        // For example, id 7 with callback onDone runs onDone('7',
                        // {"headers":{…},"code":200,"body":"…"});.
                        jsEngine.runScript("$callback('$id', $jsonResponse);")
                    }

                    is HttpResult.Failure -> {
                        val jsonFailResponse = JSONObject()
                        jsonFailResponse.put("code", result.statusCode())
                        jsonFailResponse.put("error", result.errorMessage)

                        jsEngine.runScript("$callback('$id', $jsonFailResponse);")
                    }
                }
            } catch (e: IllegalArgumentException) {
                DraraTixLog.e("Error making request to url: ${e.message}")

                val jsonCatchResponse = JSONObject()
                jsonCatchResponse.put("code", -1)
                jsonCatchResponse.put("error", "Exception making network request")

                jsEngine.runScript("$callback('$id', $jsonCatchResponse);")
            }

            // The key stays in the map with a null value once the job ends, unless a later
            // request has taken the id.
            if (activeJobs[id] === coroutineContext[Job]) activeJobs[id] = null
        }
    }

    @RetainMethodSignature
    fun abortRequest(id: String) {
        // For a finished or unknown id the value is null, so nothing is cancelled.
        activeJobs[id]?.cancel()
        // An unknown id gains a key with a null value.
        activeJobs[id] = null
    }
}

/*
 * Connects the JS engine to the native ad caches: the constructor registers this object under a
 * fixed listener name, initialize creates the script-side controller, and the script then calls
 * the annotated methods back. Most callbacks launch a coroutine in the injected scope and return
 * at once. resetVastCache instead blocks until it finishes, and clearPreloadedMraid runs directly
 * on the caller's thread. VAST offers go through cacheController entries, which retrieveVastOffer
 * reads and returns to the script and commitVastOffer overwrites. MRAID offers become placement
 * states in mraidController's map and load in that state's web view container.
 */
package ad.cache

import android.content.Context
import android.util.DisplayMetrics
import com.draratix.android.sdk.utility.DraraTixLog
import app.event.ErrorLogger
import app.js.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ad.model.Ad
import ad.model.PreloadedAd
import org.json.JSONObject
import app.text2.TextUtil
import app.ads.core.ImageCacheManager
import app.ads.core.OperationResult
import app.ads.core.getStringOrNull
import app.ads.core.toPx

/**
 * Its CoroutineScope is delegated to the one passed in, so every launch below runs in that scope
 * and is cancelled with it.
 */
@Suppress("TooManyFunctions", "TooManyFunctions")
internal class PreloadController(
    private val jsEngine: JsEngine,
    private val clientErrorController: ErrorLogger,
    private val cacheController: AssetManager,
    private val mraidController: MraidController,
    private val imageCacheManager: ImageCacheManager,
    applicationContext: Context,
    displayMetrics: DisplayMetrics = applicationContext.resources.displayMetrics,
    private val screenWidth: Int =
        displayMetrics.widthPixels.toPx(applicationContext),
    private val screenHeight: Int =
        displayMetrics.heightPixels.toPx(applicationContext),
    coroutineScope: CoroutineScope,
) : AssetRemover, CoroutineScope by coroutineScope {

    init {
        // Registration happens at construction, so the listener name is already bound when
        // initialize creates the script object that uses it.
        jsEngine.exposeObject(this, CACHE_LISTENER_JS_NAME)
    }

    /**
     * Creates the core JS's preload controller, which calls this one back.
     */
    suspend fun initialize() {
        // Must run before any script below that refers to HYPRPreloadController.
        jsEngine.runScript("const HYPRPreloadController = new PreloadController();")
    }

    /**
     * Tells the core JS the state of a VAST offer that was just stored in the cache.
     */
    override suspend fun delete(key: String) {
        // The key is inserted into the script text without quotes, so the engine evaluates it as a
        // script expression.
        jsEngine.runScript("HYPRPreloadController.vastOfferCommitted($key);")
    }

    @com.draratix.android.sdk.annotation.RetainMethodSignature
    fun onMraidOfferToPreload(
        adJSONString: String,
        placementName: String,
        placementId: Long,
        catalogFrameParams: String
    ) {
        launch {
            val result = Ad.AdParser.parse(adJSONString, true, clientErrorController)
            // Any result other than Success, such as a parse failure, ends the coroutine without
            // touching placement state.
            if (result is OperationResult.Success<*>) {
                val ad = result.value as PreloadedAd
                val placementState = mraidController.placementStates[placementName]
                if (placementState != null) {
                    // A matching reward token counts as the same offer, so only its expiry is
                    // renewed. A different token removes the old web view before a new state
                    // replaces it.
                    if (placementState.currentAd?.ad?.rewardToken == ad.ad.rewardToken) {
                        val currentAd = placementState.currentAd
                        // When currentAd is null the left side above is null, so this is reached
                        // only if the new ad's token is also null; nothing is then scheduled.
                        if (currentAd == null) {
                            return@launch
                        }
                        // if in memory, already preloaded
                        placementState.scheduleExpiry(currentAd.ad.webviewTimeout * 1000)
                        return@launch
                    } else {
                        mraidController.removeWebView(placementName, true)
                    }
                }
                // A fresh state is created and stored even when no state existed for this
                // placement before.
                val state = mraidController.placementStateFactory.create(
                    mraidController.context, placementName, placementId, mraidController, mraidController.scope
                )
                mraidController.placementStates[placementName] = state
                DraraTixLog.d("preloadMraidOffer for placement ${state.placementName}")

                state.currentAd = ad
                state.isReady = false

                val url = ad.preloadPlayerUrl
                // The timeout is multiplied by 1000, so a webviewTimeout of 30 is passed as 30000.
                state.scheduleExpiry(ad.ad.webviewTimeout * 1000)
                // The container is bound to the placement before the post below loads into it.
                state.webViewContainer.bind(state.placementName)

                // Post the catalog frame params to the preload url
                val webViewContainer = state.webViewContainer
                // The params are turned into post text by TextUtil, then encoded as UTF-8 bytes
                // for postUrl.
                val postData = TextUtil.toPostData(catalogFrameParams).toByteArray(Charsets.UTF_8)
                val callback = PlacementCallback(state)
                webViewContainer.postUrl(url, postData, callback)
            }
        }
    }

    @com.draratix.android.sdk.annotation.RetainMethodSignature
    fun preloadUIImage(url: String, height: Int, width: Int, scale: Float?, tiled: Boolean?, x: Int?, y: Int?) {
        launch {
            // Only the url reaches the cache manager.
            imageCacheManager.downloadAndCacheImage(url)
        }
    }

    @com.draratix.android.sdk.annotation.RetainMethodSignature
    fun preloadPortraitImage(
        portraitUrl: String,
        height: Int,
        width: Int,
        fillScreenWidth: Boolean?
    ) {
        launch {
            imageCacheManager.downloadAndCacheImage(portraitUrl)
        }
    }

    @com.draratix.android.sdk.annotation.RetainMethodSignature
    fun removeVastOffer(adId: String) {
        launch {
            cacheController.remove(adId)
        }
    }

    @com.draratix.android.sdk.annotation.RetainMethodSignature
    fun retrieveVastOffer(adToPreload: String) {
        launch {
            // Invalid JSON or a missing "id" throws inside the coroutine, and the script gets no
            // reply.
            val adToPreloadJSONObject = JSONObject(adToPreload)
            val offerId = adToPreloadJSONObject.getString("id")
            val offer = cacheController.getEntry(offerId)
            // optString returns an empty string when the key is absent, so an empty value leaves
            // the stored url unchanged.
            val vastTagURL = adToPreloadJSONObject.optString("vast_tag_url")
            if (vastTagURL.isNotEmpty() && vastTagURL != offer.url) {
                offer.url = vastTagURL
                cacheController.putEntry(offerId, offer)
            }

            val offerJsonString = offer.toJsonString()
            // Both objects are inserted as their JSON text, so the script receives them as object
            // literals.
            jsEngine.runScript("HYPRPreloadController.cachedVastOfferWithDirective($adToPreloadJSONObject, $offerJsonString)")
        }
    }

    @com.draratix.android.sdk.annotation.RetainMethodSignature
    fun commitVastOffer(adState: String, adId: String) {
        DraraTixLog.d("commitVastOffer offerState=$adState adId=$adId")

        launch {
            // Every field is overwritten from the script's state. "identifier" and both failure
            // counts are required and throw if missing, while the other fields become null when
            // absent.
            val cachedVastAd = cacheController.getEntry(adId)
            val cachedVastAssetState = JSONObject(adState)
            cachedVastAd.apply {
                cachedVastAd.adId = cachedVastAssetState.getString("identifier")
                cachedVastAd.url = cachedVastAssetState.getStringOrNull("url")
                cachedVastAd.lastParseDate = cachedVastAssetState.getStringOrNull("last_parse_date")
                cachedVastAd.tagParseFailures = cachedVastAssetState.getInt("tag_parse_failures")
                cachedVastAd.tagDownloadFailures = cachedVastAssetState.getInt("tag_download_failures")
                cachedVastAd.vastJsonData = cachedVastAssetState.getStringOrNull("vastJSONString")
                cachedVastAd.mediaAssetUrl = cachedVastAssetState.getStringOrNull("mediaAssetURL")

                cacheManager.findAsset(cachedVastAd.adId)?.apply {
                    cachedVastAssetState.getStringOrNull("mediaAssetURL")?.apply {
                        assetUrl = this
                    }
                    // The media failure count defaults to 0 when the state omits it.
                    mediaDownloadFailures = cachedVastAssetState.optInt("media_download_failures", 0)
                }
            }

            cacheController.putEntry(adId, cachedVastAd)

            // Runs only when the state carried a media asset URL. The asset stored under that URL
            // is loaded, updated and saved back under the same key.
            cachedVastAd.mediaAssetUrl?.let { vastMediaAssetUrl ->
                cacheController.loadAsset(vastMediaAssetUrl)
                    .apply {
                        val cachedVastAssetState = JSONObject(adState)
                        mediaDownloadFailures = cachedVastAssetState.optInt("media_download_failures")
                        cachedVastAssetState.getStringOrNull("mediaAssetURL")?.let {
                            this.assetUrl = it
                        }
                    }
                    .also {
                        cacheController.saveAsset(vastMediaAssetUrl, it)
                    }
            }
        }
    }

    @com.draratix.android.sdk.annotation.RetainMethodSignature
    fun cacheVastAssetForOffer(adId: String, assetURL: String, cancelExistingDownloads: Boolean) {
        DraraTixLog.d("cacheVastAssetForOffer adId=$adId cancelExistingDownloads=$cancelExistingDownloads")
        launch {
            if (cancelExistingDownloads) {
                // With the flag set, the entry for adId is evicted before the new download is
                // recorded.
                cacheController.evict(adId)
            }
            // The asset URL is recorded against adId.
            cacheController.saveUrl(assetURL, adId)
        }
    }

    @com.draratix.android.sdk.annotation.RetainMethodSignature
    fun resetVastCache(): Boolean {
        DraraTixLog.d("resetVastCache")

        // Blocks the calling thread until clearCache finishes on the IO dispatcher, then returns
        // its result to the script.
        return runBlocking(Dispatchers.IO) {
            cacheController.clearCache()
        }
    }

    @com.draratix.android.sdk.annotation.RetainMethodSignature
    fun clearPreloadedMraid(placementName: String) {
        // Not launched, so the removal runs on whichever thread the script calls from.
        mraidController.removeWebView(placementName, true)
    }

    companion object {
        /**
         * The name the script uses to reach this object, bound in init.
         */
        internal const val CACHE_LISTENER_JS_NAME = "HYPRCacheListener"
    }
}

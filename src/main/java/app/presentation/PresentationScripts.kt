package app.presentation

import app.js.JsEngine

/** Builds a script that invokes a view model method for the given placement name. */
fun buildViewModelCall(viewModel: String, placementName: String) =
    """$viewModel('$placementName');"""

/** Builds a script that binds a web view to a presentation view model. */
fun buildBindWebViewScript(placementName: String, baseAdIdentifier: String, insetSettings: String?) =
    """HYPRPresentationController.bindWebView('$placementName', '$baseAdIdentifier', ${
        if (insetSettings.isNullOrBlank()) "undefined" else "'$insetSettings'"
    });"""

/** Binds a web view model and returns the model controller. */
fun createWebViewBinding(
    jsEngine: JsEngine,
    placementName: String,
    baseAdIdentifier: String = "",
    format: String? = null
    ): AdController = ViewModelBinding(
    jsEngine = jsEngine,
    viewModelReceiver = ViewModelType.WEBVIEW_MODEL,
    bindScript = buildBindWebViewScript(placementName, baseAdIdentifier, format),
    destroyScript = "HYPRPresentationController.destroyWebView"
)

/** Binds a full-screen base-ad view model and returns the model controller. */
fun createFullscreenBinding(jsEngine: JsEngine, placementName: String): AdController = ViewModelBinding(
    jsEngine = jsEngine,
    viewModelReceiver = ViewModelType.BASE_AD_MODEL,
    bindScript = buildViewModelCall("HYPRPresentationController.bindFullscreenViewModel", placementName),
    destroyScript = "HYPRPresentationController.destroyBaseViewModel"
)

/** Binds a banner base-ad view model and returns the model controller. */
fun createBannerBinding(jsEngine: JsEngine, placementName: String): AdController = ViewModelBinding(
    jsEngine = jsEngine,
    viewModelReceiver = ViewModelType.BASE_AD_MODEL,
    bindScript = buildViewModelCall("HYPRPresentationController.bindBannerViewModel", placementName),
    destroyScript = "HYPRPresentationController.destroyBaseViewModel"
)

/** Binds a browser view model for a base ad and returns the model controller. */
fun createBrowserBinding(jsEngine: JsEngine, baseAdId: String): AdController = ViewModelBinding(
    jsEngine = jsEngine,
    viewModelReceiver = ViewModelType.BROWSER_VIEW_MODEL,
    bindScript = "HYPRPresentationController.bindBrowserViewModel('$baseAdId');",
    destroyScript = "HYPRPresentationController.destroyBaseViewModel"
)

/** Publishes an event without parameters to the bound view model. */
suspend fun AdController.loadAd(eventName: String): Any? = loadAd(eventName, null)

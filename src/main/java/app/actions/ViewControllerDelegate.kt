package app.actions

import ad.model.DelegatingAd
import android.os.Bundle
import app.core.ExtendedSdkComponents
import app.webview.WebViewContainer
import com.draratix.android.sdk.activity.DraraTixBaseFullScreenWebViewController
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.activity.DraraTixVastViewController
import com.draratix.android.sdk.activity.DraraTixWebTrafficViewController

/**
 * Names used without a qualifier, such as adConfig, scheduler and placementName, come from the
 * delegated ExtendedSdkComponents.
 */
class ViewControllerDelegate(
    private val viewControllerModule: ExtendedSdkComponents
) : OfferViewerControllerFactory, ExtendedSdkComponents by viewControllerModule {

    override fun createViewController(
        activity: DraraTixOfferViewerActivity,
        savedInstanceState: Bundle?,
        viewControllerListener: DraraTixBaseViewController.b_2
    ): DraraTixBaseViewController {
        // Observed once here and passed to whichever controller is built.
        val offerFlow = flowRepository.observeOffers(placementName)

        // Chosen by adConfig.type. Any type other than web_traffic or vast_video gets the
        // full-screen web view controller.
        return when {
            adConfig.type == "web_traffic" -> {
                // Web traffic always gets a new web view tied to the activity.
                val webViewContainer = WebViewContainer(activity, userAgent = adConfig.userAgent)
                // A web_traffic config must be a DelegatingAd, or the cast below throws
                // ClassCastException.
                DraraTixWebTrafficViewController(
                    activity,
                    savedInstanceState,
                    appId,
                    userId,
                    adConfig as DelegatingAd,
                    viewControllerListener,
                    downloader,
                    options,
                    webViewContainer,
                    viewFactory,
                    requestConfig,
                    placementName,
                    userAgent,
                    currentPresenter,
                    trampolineFlow,
                    mediaState,
                    measurement,
                    eventChannel,
                    threadAssert,
                    scope,
                    callbacks,
                    uiState,
                    selector,
                    storage,
                    offerFlow
                )
            }
            adConfig.type == "vast_video" -> {
                val webViewContainer = WebViewContainer(activity, userAgent = adConfig.userAgent)
                // VAST ads need non-null customData, or the !! below throws.
                DraraTixVastViewController(
                    activity,
                    savedInstanceState,
                    adConfig,
                    downloader,
                    appConfig,
                    viewControllerListener,
                    viewFactory,
                    requestConfig,
                    placementName,
                    surface,
                    currentPresenter,
                    customData!!,
                    trampolineFlow,
                    eventChannel,
                    loader,
                    measurement,
                    scope,
                    threadAssert,
                    uiState,
                    callbacks,
                    webViewContainer,
                    selector,
                    storage,
                    offerFlow,
                    userAgent
                )
            }
            else -> {
                val webViewMap = scheduler.placementStates[placementName]
                // Reuse a preloaded web view when there is one, otherwise create a new one
                var isNewWebView = false
                // An existing entry is reused only after it has finished loading. An entry that is
                // still loading is replaced by a new web view.
                val renderAdDto = if (webViewMap != null && webViewMap.isLoaded) {
                    webViewMap.webViewContainer
                } else {
                    isNewWebView = true
                    // Built on the delegated context rather than the activity, unlike the other
                    // two branches.
                    WebViewContainer(this.context, userAgent = adConfig.userAgent)
                }
                // Tells the scheduler whether this placement's web view was made here (true) or
                // reused from preload (false).
                scheduler.setPlacementCreated(placementName, isNewWebView)

                DraraTixBaseFullScreenWebViewController(
                    activity,
                    savedInstanceState,
                    adConfig,
                    viewControllerListener,
                    renderAdDto,
                    viewFactory,
                    requestConfig,
                    placementName,
                    userAgent,
                    currentPresenter,
                    measurement,
                    eventChannel,
                    threadAssert,
                    scope,
                    callbacks,
                    uiState,
                    selector,
                    storage,
                    offerFlow
                )
            }
        }
    }

}

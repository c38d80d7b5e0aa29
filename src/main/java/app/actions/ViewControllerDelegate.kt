/*
 * Builds the view controller for the offer viewer activity, choosing the class by the ad's type.
 * Dependencies come from the delegated ExtendedSdkComponents. Web traffic and VAST video each get
 * a fresh WebViewContainer built on the activity. Any other type gets the full-screen web view
 * controller. That controller reuses the placement's preloaded web view when it is loaded, and the
 * mraidController is told which case happened. Every branch receives the same offer flow observed
 * for the placement.
 */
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
 * Names used without a qualifier, such as ad, mraidController and placementName, come from the
 * delegated ExtendedSdkComponents.
 */
internal class ViewControllerDelegate(
    private val viewControllerModule: ExtendedSdkComponents
) : OfferViewerControllerFactory, ExtendedSdkComponents by viewControllerModule {

    override fun create(
        activity: DraraTixOfferViewerActivity,
        savedInstanceState: Bundle?,
        viewControllerListener: DraraTixBaseViewController.ViewControllerListener
    ): DraraTixBaseViewController {
        // Observed once here and passed to whichever controller is built, keyed by placementName.
        val offerFlow = eventBus.observeOffers(placementName)

        // Chosen by ad.type. Any type other than web_traffic or vast_video gets the
        // full-screen web view controller.
        return when {
            // This branch needs the ad to be a DelegatingAd. Otherwise the cast throws
            // ClassCastException.
            ad.type == "web_traffic" -> {
                val webViewContainer = WebViewContainer(activity)
                DraraTixWebTrafficViewController(
                    activity,
                    savedInstanceState,
                    distributorId,
                    userId,
                    ad as DelegatingAd,
                    viewControllerListener,
                    eventController,
                    imageCacheManager,
                    webViewContainer,
                    clientErrorController,
                    activityResultListener,
                    placementName,
                    catalogFrameParams,
                    openMeasurementController,
                    trampolineFlow,
                    loadStatusFactory,
                    powerSaveModeListener,
                    adProgressTracking,
                    threadAssert,
                    scope,
                    networkConnectionMonitor,
                    internetConnectionDialog,
                    adStateTracker,
                    jsEngine,
                    offerFlow
                )
            }
            ad.type == "vast_video" -> {
                val webViewContainer = WebViewContainer(activity)
                // A VAST ad needs non-null customData. The non-null assertion throws
                // NullPointerException when it is missing.
                DraraTixVastViewController(
                    activity,
                    savedInstanceState,
                    ad,
                    eventController,
                    cacheController,
                    viewControllerListener,
                    clientErrorController,
                    activityResultListener,
                    placementName,
                    videoTrackingDelegate,
                    openMeasurementController,
                    customData!!,
                    trampolineFlow,
                    adProgressTracking,
                    networkController,
                    powerSaveModeListener,
                    scope,
                    threadAssert,
                    internetConnectionDialog,
                    networkConnectionMonitor,
                    webViewContainer,
                    adStateTracker,
                    jsEngine,
                    offerFlow,
                    catalogFrameParams
                )
            }
            else -> {
                // Null when the placement has no preload state. A new web view is then made.
                val placementState = mraidController.placementStates[placementName]
                // Reuse a preloaded web view when there is one, otherwise create a new one
                var isNewWebView = false
                // A state that exists but has isLoaded false counts as missing. For example, an
                // unfinished preload gives a new container with isNewWebView set to true.
                val webViewContainer = if (placementState != null && placementState.isLoaded) {
                    placementState.webViewContainer
                } else {
                    isNewWebView = true
                    // Built on the application context rather than the activity, unlike the
                    // containers in the other two branches.
                    WebViewContainer(this.applicationContext)
                }
                // Tells the mraidController whether this placement's web view was made here (true) or
                // reused from preload (false).
                mraidController.setPlacementCreated(placementName, isNewWebView)

                // Gets the chosen container, preloaded or new. Unlike the web traffic controller,
                // it takes no distributor id, user id or image cache.
                DraraTixBaseFullScreenWebViewController(
                    activity,
                    savedInstanceState,
                    ad,
                    viewControllerListener,
                    webViewContainer,
                    clientErrorController,
                    activityResultListener,
                    placementName,
                    catalogFrameParams,
                    openMeasurementController,
                    powerSaveModeListener,
                    adProgressTracking,
                    threadAssert,
                    scope,
                    networkConnectionMonitor,
                    internetConnectionDialog,
                    adStateTracker,
                    jsEngine,
                    offerFlow
                )
            }
        }
    }

}

/*
 * Combines the shared SDK components with the values of one ad at one placement into a single
 * object. Every SdkComponents member not written here is forwarded by Kotlin class delegation to
 * applicationModule. The ExtendedSdkComponents getters return the ad, listener, flows, trackers
 * and dialogs given to the constructor. The three factory methods are also passed on to
 * applicationModule with their own arguments. All properties are read-only, so results depend only
 * on the constructor values and on applicationModule.
 */
package app.core

import app.ads.core.ErrorDialog
import app.ads.core.ImageCacheManager
import app.actions.NoOffersPresenterFactory
import app.actions.OfferViewerControllerFactory
import app.actions.RequiredInfoViewFactory
import app.event.EventSink
import app.presentation.PresentationStatusProvider
import app.presentation.PresenterActions
import app.text2.DeviceInfoCollector
import app.text2.PreloadedVastData
import app.timer.LoadStatusFactory
import app.timer.VideoEventDispatcher
import ad.model.Ad
import ad.model.RequiredInfo
import ad.model.UiComponents
import network.ListenerRegistry
import app.flow.TrampolineEvent
import kotlinx.coroutines.flow.SharedFlow

/**
 * Every property is set once here; customData is the only nullable one, and its getter passes null
 * through to callers.
 */
internal class DelegatingAdModule(
    private val applicationModule: SdkComponents,
    private val ad: Ad,
    private val activityResultListener: PresenterActions,
    private val customData: String?,
    private val placementName: String,
    private val catalogFrameParams: String,
    private val loadStatusFactory: LoadStatusFactory,
    private val trampolineFlow: SharedFlow<TrampolineEvent>,
    private val adProgressTracking: EventSink,
    private val internetConnectionDialog: ErrorDialog,
    private val networkConnectionMonitor: ListenerRegistry,
    private val videoTrackingDelegate: VideoEventDispatcher,
    private val adStateTracker: PresentationStatusProvider,
) : SdkComponents by applicationModule, ExtendedSdkComponents {

    /**
     * Each getter hands back the reference given to the constructor, so callers share the same ad,
     * flow and tracker objects as whoever built this module.
     */
    override fun getAd() = ad
    override fun getActivityResultListener() = activityResultListener
    override fun getCustomData() = customData
    override fun getPlacementName() = placementName
    override fun getCatalogFrameParams() = catalogFrameParams
    override fun getLoadStatusFactory() = loadStatusFactory
    override fun getTrampolineFlow() = trampolineFlow
    override fun getAdProgressTracking() = adProgressTracking
    override fun getInternetConnectionDialog() = internetConnectionDialog
    override fun getNetworkConnectionMonitor() = networkConnectionMonitor
    override fun getVideoTrackingDelegate() = videoTrackingDelegate
    override fun getAdStateTracker() = adStateTracker

    /**
     * The listener and ui components passed in are forwarded as they are; this object's own
     * activityResultListener property is not used in place of the argument.
     */
    override fun createNoOffersPresenterFactory(
        activityResultListener: PresenterActions,
        uiComponents: UiComponents,
    ): NoOffersPresenterFactory {
        return applicationModule.createNoOffersPresenterFactory(activityResultListener, uiComponents)
    }

    override fun createRequiredInfoViewFactory(
        activityResultListener: PresenterActions,
        imageCacheManager: ImageCacheManager,
        platformData: DeviceInfoCollector,
        preloadedVastData: PreloadedVastData,
        uiComponents: UiComponents,
        requiredInformation: List<RequiredInfo>,
    ): RequiredInfoViewFactory {
        return applicationModule.createRequiredInfoViewFactory(
            activityResultListener,
            imageCacheManager,
            platformData,
            preloadedVastData,
            uiComponents,
            requiredInformation,
        )
    }

    /**
     * The parameter named applicationModule shadows the property, so the call below needs
     * this.applicationModule as its receiver.
     */
    override fun createBridge(
        applicationModule: SdkComponents,
        ad: Ad,
        activityResultListener: PresenterActions,
        customData: String?,
        placementName: String,
        catalogFrameParams: String,
        trampolineFlow: SharedFlow<TrampolineEvent>,
        adProgressTracking: EventSink,
        adStateTracker: PresentationStatusProvider,
    ): OfferViewerControllerFactory {
        // The receiver is this object's module, while the first argument is whatever module the
        // caller passed, which may differ; all nine arguments keep their order.
        return this.applicationModule.createBridge(
            applicationModule,
            ad,
            activityResultListener,
            customData,
            placementName,
            catalogFrameParams,
            trampolineFlow,
            adProgressTracking,
            adStateTracker,
        )
    }

}

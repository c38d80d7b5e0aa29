package app.core

import ad.cache.AssetManager
import ad.cache.MraidController
import ad.cache.PreloadController
import ad.model.Ad
import ad.model.RequiredInfo
import ad.model.UiComponents
import ads.PlacementController
import ads.PlacementRepository
import android.content.Context
import android.os.PowerManager
import app.actions.NoOffersViewFactory
import app.actions.NoOffersViewFactory2
import app.actions.OfferViewerControllerFactory
import app.actions.RequiredInfoViewFactory
import app.actions.RequiredInformationViewFactory
import app.actions.ViewControllerDelegate
import app.ads.core.AssetLoader
import app.ads.core.ImageCache
import app.ads.core.ImageCacheManager
import app.ads.core.InternetErrorDialog
import app.ads.core.JsLoggerBridge
import app.ads.core.createNetworkInfoProvider
import app.compare.BiddingControllerFactory
import app.compare.KeyedComparison
import app.consent.ConsentController
import app.consent.ConsentStore
import app.event.ClientErrorController
import app.event.ErrorLogger
import app.event.EventController
import app.event.EventRecorder
import app.event.EventSink
import app.flow.EventBus
import app.flow.FlowRepository
import app.flow.TrampolineEvent
import app.js.Storage
import app.js.StorageFactory
import app.measurement.WebViewBridge
import app.powersave.AdLifecycleObserver
import app.powersave.PowerSaveModeFactory
import app.presentation.PresentationStatusProvider
import app.presentation.PresenterActions
import app.presentation.ViewModelFactory
import app.presentation.ViewModelRegistry
import app.text2.DeviceInfoCollector
import app.text2.PreloadedVastData
import app.timer.PageLoadTrackerFactory
import app.timer.TimedLoaderGroup
import cache.CacheManager
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.consent.ConsentStatus
import initialization.InitializationController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharedFlow
import network.HttpRequestService
import network.ListenerRegistry
import network.NativeNetworkController
import network.RequestService
import network.createConnectivityCallback

/**
 * The shared services of one session, each created here once and handed on: the JS engine with the
 * native objects the core JS calls, the network, consent, device info, cache, preload, placements,
 * presentation, event bus and bidding.
 */
internal class SdkController(
    override val applicationContext: Context,
    override val distributorId: String,
    override val userId: String,
    override val consentStatus: ConsentStatus,
    mediation: Credentials = DefaultConfig.getDefault().draraTixMediation
) : SdkComponents {

    override val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    override val threadAssert = ThreadAssert()
    override val jsEngine: Storage = StorageFactory.create()
    override val networkController: RequestService = HttpRequestService()
    override val consoleLog: AssetLoader = JsLoggerBridge(jsEngine)
    override val clientErrorController: ErrorLogger = ClientErrorController(jsEngine, scope)
    override val platformData = DeviceInfoCollector(
        applicationContext, distributorId, userId,
        connectionInfo = createNetworkInfoProvider(applicationContext),
        mediation = mediation
    )
    override val cacheController: AssetManager = CacheManager(
        clientErrorController, applicationContext, networkController, scope = scope, assert = threadAssert
    )
    override val preloadedVastData = PreloadedVastData(cacheController)
    override val consentStore: ConsentStore = ConsentController(jsEngine, consentStatus, scope)
    override val storageHelper: AsyncRepository = CoreJsStore(applicationContext)
    override val eventController: EventRecorder = EventController(networkController)
    override val initializationController = InitializationController(jsEngine, platformData, scope)
    override val updateController = UpdateController(applicationContext, distributorId, userId, networkController, storageHelper)
    override val placementController: PlacementRepository = PlacementController(jsEngine, scope)
    override val imageCacheManager: ImageCacheManager = ImageCache(applicationContext, networkController)
    override val scheduler = MraidController(applicationContext, scope)
    override val preloadController = PreloadController(
        jsEngine, clientErrorController, cacheController, scheduler, imageCacheManager, applicationContext, coroutineScope = scope
    )
    override val requestParameterManager = preloadController
    override val powerSaveModeListener: AdLifecycleObserver = PowerSaveModeFactory.createPowerSaveModeListener(
        applicationContext, applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager, scope
    )
    override val preferenceController: ListenerRegistry = createConnectivityCallback(applicationContext)
    override val reporter: KeyedComparison = BiddingControllerFactory.create(jsEngine)
    override val eventBus: FlowRepository = EventBus(jsEngine)
    override val userSession: ViewModelFactory = ViewModelRegistry(eventBus, jsEngine, scope)
    override var openMeasurementController: WebViewBridge? = null

    init {
        NativeNetworkController(networkController, jsEngine, scope)
        app.ads.core.MraidController(jsEngine, scope)
    }

    /** The controller of one full-screen ad, with its per-ad services. */
    override fun createBridge(
        applicationModule: SdkComponents,
        ad: Ad,
        activityResultListener: PresenterActions,
        customData: String?,
        placementName: String,
        catalogFrameParams: String,
        trampolineFlow: SharedFlow<TrampolineEvent>,
        adProgressTracking: EventSink,
        adStateTracker: PresentationStatusProvider
    ): OfferViewerControllerFactory = ViewControllerDelegate(
        DelegatingAdModule(
            applicationModule,
            ad,
            activityResultListener,
            customData,
            placementName,
            catalogFrameParams,
            PageLoadTrackerFactory(eventController, scope),
            trampolineFlow,
            adProgressTracking,
            InternetErrorDialog(),
            preferenceController,
            TimedLoaderGroup(),
            adStateTracker
        )
    )

    override fun createLoader(activityResultListener: PresenterActions, uiComponents: UiComponents): NoOffersViewFactory2 =
        NoOffersViewFactory(activityResultListener, uiComponents, scope)

    override fun createRenderer(
        activityResultListener: PresenterActions,
        imageCacheManager: ImageCacheManager,
        platformData: DeviceInfoCollector,
        preloadedVastData: PreloadedVastData,
        uiComponents: UiComponents,
        requiredInformation: List<RequiredInfo>
    ): RequiredInfoViewFactory = RequiredInformationViewFactory(
        activityResultListener, imageCacheManager, platformData, preloadedVastData, uiComponents, requiredInformation, scope
    )
}

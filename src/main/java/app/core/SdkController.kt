/*
 * Builds every service of one session in its property initializers, which run top to bottom, so
 * each service is handed only those declared above it, starting from the JS engine, the network
 * and the error logger. All coroutine work goes through one main-thread supervisor scope. Getters
 * hand the services out, many narrowed to an interface, and always return the same instances. The
 * create methods build new per-ad and per-screen objects from these shared services on the same
 * scope.
 */
package app.core

import ad.cache.AssetManager
import ad.cache.AssetRemover
import ad.cache.CacheManager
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
import app.actions.NoOffersPresenterFactory
import app.actions.OfferViewerControllerFactory
import app.actions.RequiredInfoViewFactory
import app.actions.RequiredInformationViewFactory
import app.actions.ViewControllerDelegate
import app.ads.core.LoggerScriptLoader
import app.ads.core.ImageCache
import app.ads.core.ImageCacheManager
import app.ads.core.InternetErrorDialog
import app.ads.core.JsLoggerBridge
import app.ads.core.createNetworkInfoProvider
import app.compare.BiddingControllerFactory
import app.compare.BiddingSession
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
import app.js.JsEngine
import app.js.JsEngineFactory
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
import app.timer.VideoEventListenerGroup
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
    private val applicationContext: Context,
    private val distributorId: String,
    private val userId: String,
    private val consentStatus: ConsentStatus,
    mediation: MediationInfo = DefaultConfig.getDefault().draraTixMediation
) : SdkComponents {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope and with it the other
     * services' work; Dispatchers.Main makes any launch without its own dispatcher, such as
     * ClientErrorController's script call, run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * One instance, shared by the cache and by every caller of getThreadAssert.
     */
    private val threadAssert = ThreadAssert()
    /**
     * Declared before every field that takes it, because property initializers run in declaration
     * order.
     */
    private val jsEngine: JsEngine = JsEngineFactory.create()
    private val networkController: RequestService = HttpRequestService()
    private val consoleLog = JsLoggerBridge(jsEngine)
    /**
     * Typed as ErrorLogger; the cache and preload controllers below report through this same
     * instance.
     */
    private val clientErrorController: ErrorLogger = ClientErrorController(jsEngine, scope)
    private val platformData = DeviceInfoCollector(
        applicationContext, distributorId, userId,
        connectionInfo = createNetworkInfoProvider(applicationContext),
        mediation = mediation
    )
    /**
     * Must stay below the error logger and network controller that it takes.
     */
    private val cacheController = CacheManager(clientErrorController, applicationContext, networkController, scope = scope, assert = threadAssert)
    /**
     * Reads its data from the same cache instance that getCacheController returns.
     */
    private val preloadedVastData = PreloadedVastData(cacheController)
    private val consentStore = ConsentController(jsEngine, consentStatus, scope)
    private val storageHelper = CoreJsStore(applicationContext)
    private val eventController = EventController(networkController)
    private val initializationController = InitializationController(jsEngine, platformData, scope)
    private val updateController = UpdateController(applicationContext, distributorId, userId, networkController, storageHelper)
    /**
     * Exposes itself to the JS engine when constructed, so the core JS can call its callbacks from
     * here on.
     */
    private val placementController = PlacementController(jsEngine, scope)
    private val imageCacheManager = ImageCache(applicationContext, networkController)
    private val mraidController = MraidController(applicationContext, scope)
    /**
     * Combines the engine, error logger, cache, MRAID controller and image cache, so it must stay
     * below all of them.
     */
    private val preloadController = PreloadController(
        jsEngine, clientErrorController, cacheController, mraidController, imageCacheManager, applicationContext, coroutineScope = scope
    )
    /**
     * POWER_SERVICE yields a PowerManager on Android, so the cast holds.
     */
    private val powerSaveModeListener = PowerSaveModeFactory.createPowerSaveModeListener(
        applicationContext, applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager, scope
    )
    private val connectivityMonitor = createConnectivityCallback(applicationContext)
    private val biddingController = BiddingControllerFactory.create(jsEngine)
    private val eventBus = EventBus(jsEngine)
    private val viewModelFactory = ViewModelRegistry(eventBus, jsEngine, scope)
    /**
     * The only mutable field: null until setOpenMeasurementController is called, and it can be
     * replaced or cleared again.
     */
    private var openMeasurementController: WebViewBridge? = null

    /**
     * This block runs after the initializers above, so the engine and scope exist. NativeTimer
     * exposes itself to the engine under HYPRNativeTimer in its constructor, so creating it is
     * enough and neither object is kept in a field.
     */
    init {
        NativeNetworkController(networkController, jsEngine, scope)
        app.ads.core.NativeTimer(jsEngine, scope)
    }

    /**
     * Each getter returns the instance built above, the same one on every call.
     */
    override fun getApplicationContext() = applicationContext
    override fun getDistributorId() = distributorId
    override fun getUserId() = userId
    override fun getScope() = scope
    override fun getNetworkController() = networkController
    override fun getPlatformData() = platformData
    override fun getConsoleLog(): LoggerScriptLoader = consoleLog
    override fun getJsEngine() = jsEngine
    override fun getClientErrorController() = clientErrorController
    override fun getPowerSaveModeListener() = powerSaveModeListener
    /**
     * The CacheManager is handed out only as an AssetManager.
     */
    override fun getCacheController(): AssetManager = cacheController
    override fun getPreloadedVastData() = preloadedVastData
    override fun getInitializationController() = initializationController
    override fun getMraidController() = mraidController
    override fun getConsentStatus() = consentStatus
    override fun getConsentStore(): ConsentStore = consentStore
    override fun getStorageHelper(): AsyncRepository = storageHelper
    override fun getEventController(): EventRecorder = eventController
    override fun getPlacementController(): PlacementRepository = placementController
    override fun getImageCacheManager(): ImageCacheManager = imageCacheManager
    override fun getPreloadController() = preloadController
    override fun getUpdateController() = updateController
    override fun getOpenMeasurementController() = openMeasurementController
    /**
     * Replaces the stored bridge; passing null clears it, after which the getter returns null.
     */
    override fun setOpenMeasurementController(bridge: WebViewBridge?) {
        openMeasurementController = bridge
    }
    override fun getConnectivityMonitor(): ListenerRegistry = connectivityMonitor
    override fun getThreadAssert() = threadAssert
    override fun getBiddingController(): BiddingSession = biddingController
    /**
     * The same preload controller is handed out here a second time, as the AssetRemover.
     */
    override fun getAssetRemover(): AssetRemover = preloadController
    override fun getEventBus(): FlowRepository = eventBus
    override fun getViewModelFactory(): ViewModelFactory = viewModelFactory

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
            connectivityMonitor,
            VideoEventListenerGroup(),
            adStateTracker
        )
    )

    /**
     * Each call returns a new factory bound to the session scope.
     */
    override fun createNoOffersPresenterFactory(activityResultListener: PresenterActions, uiComponents: UiComponents): NoOffersPresenterFactory =
        NoOffersViewFactory(activityResultListener, uiComponents, scope)

    /**
     * Image cache, device info and VAST data are taken as arguments rather than from this
     * controller's fields, so a caller may pass other instances; only the scope comes from here.
     */
    override fun createRequiredInfoViewFactory(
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

/*
 * Starts the SDK and shuts it down. Startup loads a core script into the JS engine and prepares
 * the cache, consent and preloading. It then asks the initialization controller whether to set up
 * placements, fetch a newer script or roll back. Most components come from applicationModule,
 * bidding from its biddingController, and coroutine scope from its scope, so every launch here
 * runs in that shared scope. Initialize must run before showAd, because it creates
 * presentationController. closeResources clears the cache, notifies presenters, stops the
 * monitors, closes the engine and cancels the scope, so later launches on this instance do not
 * run.
 */
package app.core

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import app.bootstrap.SdkInitializer
import app.compare.BiddingSession
import app.fullscreen.JsEvent
import app.measurement.OmAdSessionManager
import app.measurement.loadOmSdkJs
import app.presentation.PresentationController
import app.presentation.PlacementProvider
import app.text2.QueryParameterSet
import app.text2.fetchGaid
import app.webview.WebViewEvent
import ad.events.BannerEvent
import bridge.event.BrowserEvent
import ads.PlacementImpl
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixState
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.io.FileNotFoundException
import kotlinx.coroutines.withContext

/**
 * Main control of the HyprSDK
 */
@Suppress("Detekt.TooManyFunctions")
internal class DraraTixController(
        context: Context,
        distributorId: String,
        userId: String,
        consentStatus: ConsentStatus,
        val applicationModule: SdkComponents = SdkController(
                applicationContext = context.applicationContext,
                distributorId = distributorId,
                userId = userId,
                consentStatus = consentStatus
        )
) : SdkComponents by applicationModule, InitializationDelegator, PlacementImpl.PlacementEvent, PlacementProvider, BiddingSession by applicationModule.biddingController, CoroutineScope by applicationModule.scope {

    /**
     * Keys for one private SharedPreferences file that records the last distributor id, user id
     * and cache version. initCache compares the stored version with DRARATIX_VAST_CACHE_VERSION,
     * so changing the constant clears the cache on the next initialize.
     */
    companion object {
        const val DRARATIX_PREFS_INTERNAL = "draratix_prefs_internal"
        const val PREF_DISTRIBUTOR_ID = "distributor_id"
        const val PREF_USER_ID = "user_id"
        const val PREF_VAST_CACHE_VERSION = "vast_cache_version"
        const val DRARATIX_VAST_CACHE_VERSION = 3
    }

    /**
     * This is assigned only in initialize. Calling showAd before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presentationController: PresentationController
    /**
     * Set in initialize from newCoreJS or the stored file before loadScript uses it. When
     * newCoreJS is given, it is written to disk only after initialization succeeds.
     */
    private lateinit var coreJS: String

    /**
     * This is changed only through setInitializationState, so every transition is logged.
     */
    var draraTixState: DraraTixState = DraraTixState.NOT_INITIALIZED
        private set

    /**
     * The outcomes of initialize. SuccessWithUpdate carries the controller returned by the update
     * or rollback path rather than this instance.
     */
    sealed class InitResult {

        /**
         * Successful initialization result.
         * @param draraTixController The new instance of the DraraTixController on a backup from the JS.
         */
        class SuccessWithUpdate(val draraTixController: DraraTixController) : InitResult()

        object Success : InitResult()
        object Failure : InitResult()
    }

    /**
     * Initialize the DraraTixController
     *
     * @param newCoreJS the new core JS to use; when null the stored core JS is loaded
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    suspend fun initialize(newCoreJS: String?): InitResult {
        consoleLog.loadLoggerScript()
        setInitializationState(DraraTixState.INITIALIZING)
        // Assigned before any early return, so presentationController exists even after a failed
        // initialize.
        presentationController = PresentationController(
                applicationModule = applicationModule,
                presentationDelegator = this@DraraTixController
        )

        // Runs before the stored script is read below, so that read reflects the deletion.
        storageHelper.deleteSharedJSIfSdkVersionUpdated()

        try {
            // A non-null newCoreJS skips the file read. Only FileNotFoundException is caught here;
            // any other exception from the read propagates out of initialize.
            coreJS = newCoreJS ?: storageHelper.getCoreJSFromFile()
        } catch (exception: FileNotFoundException) {
            DraraTixLog.e("Failed to find file exception: ${exception.localizedMessage}")
            setInitializationState(DraraTixState.INITIALIZATION_FAILED)
            return InitResult.Failure
        }

        // loadScript reports success as a boolean. On false the state becomes
        // INITIALIZATION_FAILED and nothing after this step runs.
        val success = jsEngine.loadScript(coreJS)
        if (!success) {
            DraraTixLog.e("There was a failure loading the shared JS")
            setInitializationState(DraraTixState.INITIALIZATION_FAILED)
            return InitResult.Failure
        } else {
            DraraTixLog.d("Shared JS successfully loaded")
        }

        platformData.fetchGaid(applicationContext)

        // The callback is set before initCache, so it is in place when the cache is initialized
        // and possibly cleared.
        cacheController.setCallback(applicationModule.assetRemover)
        initCache()

        consentStore.refreshStatus()
        preloadController.initialize()

        // A null script means a normal start, which may lead to an update or a rollback. A
        // non-null script means this call is itself an upgrade, so a nested update or rollback is
        // treated as failure.
        val initState = if (newCoreJS == null) {
            initializeBase()
        } else {
            initializeFromUpgrade()
        }

        // Both Success and SuccessWithUpdate move the state to INITIALIZATION_COMPLETE.
        when (initState) {
            is InitResult.Failure -> setInitializationState(DraraTixState.INITIALIZATION_FAILED)
            else -> {
                setInitializationState(DraraTixState.INITIALIZATION_COMPLETE)

                // Persist the new core JS
                if (newCoreJS != null) {
                    DraraTixLog.d("writeCoreJSToFile")
                    // Persisting happens only after initialization succeeded with the new script.
                    // If the write fails, Failure is returned, but the state set just above is
                    // left unchanged.
                    if (!storageHelper.writeToCoreJSFile(newCoreJS)) {
                        DraraTixLog.e("There was a failure storing the core to disk")
                        return InitResult.Failure
                    } else {
                        DraraTixLog.d("Successfully save update.")
                    }
                }
            }
        }

        // Checked last, so it overrides every earlier result. For example, if initializeBase
        // returned Success but the engine recorded an uncaught script error, the state becomes
        // INITIALIZATION_FAILED and Failure is returned.
        if (jsEngine.hasFailures) {
            DraraTixLog.e("Uncaught errors detected while initializing.  Returning failure.")
            setInitializationState(DraraTixState.INITIALIZATION_FAILED)
            return InitResult.Failure
        }

        return initState
    }

    /**
     * Initialize the HyprController
     */
    private suspend fun initializeBase(): InitResult {
        // Passes this as the delegator that receives callbacks, with query parameters built from
        // platform data and preloaded VAST data.
        when (val initResult = initializationController.initialize(this,
                QueryParameterSet(platformData, preloadedVastData))) {
            is InitializationResult.UpdateJavascript -> {
                // The timeout is widened to Long and passed on as the maximum update time in
                // seconds.
                return updateJavascript(initResult.coreJSURL, initResult.timeout.toLong())
            }
            is InitializationResult.RollbackJavascript -> {
                return rollbackCoreJS()
            }
            is InitializationResult.Success -> {
                initializePlacements(initResult.placementJSON)
                return InitResult.Success
            }
            is InitializationResult.Failed -> {
                return InitResult.Failure
            }
        }
    }


    /**
     * Initialize the HyprController from an upgrade call.
     *
     * Should we receive and upgrade/rollback during the upgrade we will just fail the current upgrade and stay at the current version.
     *
     */
    private suspend fun initializeFromUpgrade(): InitResult {
        when (val initResult = initializationController.initialize(this,
                QueryParameterSet(platformData, preloadedVastData))) {
            is InitializationResult.UpdateJavascript -> {
                DraraTixLog.e("Upgrade called during upgrade.")
                return InitResult.Failure
            }
            is InitializationResult.RollbackJavascript -> {
                DraraTixLog.e("Rollback called during upgrade.")
                return InitResult.Failure
            }
            is InitializationResult.Success -> {
                initializePlacements(initResult.placementJSON)
                return InitResult.Success
            }
            is InitializationResult.Failed -> {
                DraraTixLog.e("Initialization failed during upgrade.")
                return InitResult.Failure
            }
        }
    }

    /**
     * Rolls back the JS to the one the SDK was shipped with.
     */
    private suspend fun rollbackCoreJS(): InitResult {
        // Uses the current consentStatus. Any result other than UpdateResult.Success becomes
        // Failure.
        return when (val rollbackResult = updateController.sharedJSRollback(this, consentStatus)) {
            is UpdateResult.Success -> InitResult.SuccessWithUpdate(rollbackResult.draraTixController)
            else -> InitResult.Failure
        }
    }

    /**
     * Request to update the javascript to a different version.
     *
     * Should the process take more than the max time time a Failed result will be returned
     *
     * @param coreJSURL The URL pointing to the new javascript
     * @param updateTimeout The max time in seconds that the update should take.
     * @return The result of the update.
     */
    private suspend fun updateJavascript(coreJSURL: String, updateTimeout: Long): InitResult {
        val updateResult = updateController.updateJavascript(coreJSURL, this, consentStatus, updateTimeout)
        if (updateResult is UpdateResult.Success) {
            return InitResult.SuccessWithUpdate(updateResult.draraTixController)
        } else {
            // After a failed update, the initialization controller is told so. If it answers
            // Success, the placements it returns are set up and the current script is kept, as a
            // plain Success. Any other answer falls through to Failure.
            val backupInitResult = initializationController.javascriptUpgradeFailed("Could not go to the new version")
            if (backupInitResult is InitializationResult.Success) {
                initializePlacements(backupInitResult.placementJSON)
                return InitResult.Success
            }
        }

        return InitResult.Failure
    }

    private suspend fun initializePlacements(placementJSON: String) {
        // A JSONException is only logged, so malformed placement JSON still lets the callers
        // return Success.
        try {
            placementController.initializePlacements(placementJSON, this)
        } catch (exception: JSONException) {
            DraraTixLog.e("Exception parsing placements")
        }
    }

    override fun getPlacement(placementName: String): Placement {
        // The state check only warns. The placement is still looked up and returned.
        if (draraTixState != DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.w("DraraTix is not initialized.  Please call DraraTix.initialize and wait for DraraTixInitializationListener.setInitializationComplete to proceed")
        }
        return placementController.getPlacement(placementName)
    }

    override fun showAd(placementName: String) {
        // The cast throws ClassCastException if the placement controller returns another Placement
        // type. Presentation is launched on the shared scope, so showAd returns before the ad is
        // shown.
        val placement = getPlacement(placementName) as PlacementImpl
        launch { presentationController.present(placement) }
    }

    override fun loadAd(placementName: String) {
        // Loading runs asynchronously, with this controller passed as the placement event
        // listener.
        launch { placementController.loadAd(placementName, this@DraraTixController) }
    }

    override fun isAdAvailable(placementName: String): Boolean {
        // Unlike showAd and loadAd, this check is synchronous and launches nothing.
        return placementController.isAdAvailable(placementName)
    }

    override fun onSharingEndpointReceived(sharingEndpoint: String) {
        // Each endpoint callback hands the value to the event controller on the shared scope
        // without blocking the caller.
        launch { eventController.setSharingEndpoint(sharingEndpoint) }
    }

    override fun onCompletionEndpointReceived(completionEndpoint: String) {
        launch { eventController.setCompletionEndpoint(completionEndpoint) }
    }

    override fun onDurationUpdateEndpointReceived(durationUpdateEndpoint: String) {
        launch { eventController.setDurationUpdateEndpoint(durationUpdateEndpoint) }
    }

    suspend fun closeResources() {
        // The cache is evicted with a null argument and then closed, both on the IO dispatcher,
        // before presenters are notified.
        withContext(Dispatchers.IO) {
            cacheController.evict(null)
            cacheController.close()
        }

        // Presenters are notified while the scope is still active, before the engine is closed and
        // the scope cancelled.
        notifyPresentersOfReinitialization()

        connectivityMonitor.stopMonitoring()
        powerSaveModeListener.dispose()
        cancelJavascriptExecution()
        scope.cancel()
    }

    private suspend fun notifyPresentersOfReinitialization() {
        // For every placement, each of the four event channels gets its own reinit event type.
        // Each cast to MutableSharedFlow throws if the bus returns a read-only flow, and emit can
        // suspend until subscribers take the event.
        placementController.placements.forEach {
            (eventBus.observeEvents(it.name) as MutableSharedFlow).emit(BannerEvent.SDKReInitEvent)
            (eventBus.observeUpdates(it.name) as MutableSharedFlow).emit(BrowserEvent.SDKReInitEvent)
            (eventBus.observeMessages(it.name) as MutableSharedFlow).emit(WebViewEvent.SDKReInitEvent)
            (eventBus.observeOffers(it.name) as MutableSharedFlow).emit(JsEvent.SDKReInitEvent)
        }
    }

    /**
     * Empties the ad cache, its journals and files.
     */
    suspend fun clearCache() {
        // The clearing work is delegated to CacheClearCoroutine, which is given this controller.
        CacheClearCoroutine(this).execute()
    }

    fun cancelJavascriptExecution() {
        // Also called from closeResources, so the engine is closed there after presenters are
        // notified.
        jsEngine.close()
    }

    override fun onInitializeOMSDK(
            omSdkUrl: String,
            omPartnerName: String,
            omApiVersion: String
    ) {
        // Checked first, so a call from another thread fails the assertion before anything is
        // created.
        threadAssert.runningOnMainThread()
        // Activates the measurement library; later calls leave it as it was.
        SdkInitializer.initialize(applicationContext)
        // Replaces any earlier session manager with one built from the given partner, API version
        // and script URL plus the shared networking and scope. Loading the measurement script is
        // launched asynchronously, so this method returns before the script loads.
        openMeasurementController = OmAdSessionManager(
                applicationContext,
                omPartnerName,
                omApiVersion,
                omSdkUrl,
                networkController,
                assert = threadAssert,
                coroutineScope = scope
        ).also { launch { it.loadOmSdkJs() } }
    }

    /**
     * Init cache and check saved initialization data, deleting the vast cache if data of the DraraTixController has changed.
     *
     */
    private suspend fun initCache() {
        // The whole sequence runs on Main, and each helper switches to IO for its preference work.
        // Order matters: the id check reads the old saved ids before saveInitializationData
        // overwrites them, and the version check clears independently of it.
        withContext(Dispatchers.Main) {
            cacheController.initialize()

            deleteCacheIfDistIdOrUserIdChanged(distributorId, userId)
            deleteCacheIfVastCacheVersionUpdated()
            saveInitializationData(distributorId, userId)
        }
    }

    /**
     * Save the data required to create and initialize DraraTixHelper to SharedPreferences.
     *
     * @param distributorId distributor ID provided by publisher
     * @param userId user ID provided by publisher
     */
    private suspend fun saveInitializationData(distributorId: String, userId: String) {
        // apply() queues the write without waiting for disk, so a crash right after may lose it.
        withContext(Dispatchers.IO) {
            val sharedPreferences = applicationContext.getSharedPreferences(DRARATIX_PREFS_INTERNAL, Context.MODE_PRIVATE)

            with(sharedPreferences.edit()) {
                putString(PREF_DISTRIBUTOR_ID, distributorId)
                putString(PREF_USER_ID, userId)
                apply()
            }
        }
    }

    /**
     * Deletes vast cache when distributor or user id changes.
     *
     * @param distributorId
     * @param userId
     */
    private suspend fun deleteCacheIfDistIdOrUserIdChanged(distributorId: String, userId: String) {
        withContext(Dispatchers.IO) {
            val sharedPreferences = applicationContext.getSharedPreferences(DRARATIX_PREFS_INTERNAL, Context.MODE_PRIVATE)
            // Both values are null on the first run, so any ids differ and the cache is cleared.
            // For example, a saved distributor "a" with a new "b" clears the cache and stores "b".
            val savedDistributorId = sharedPreferences.getString(PREF_DISTRIBUTOR_ID, null)
            val savedUserID = sharedPreferences.getString(PREF_USER_ID, null)

            if (distributorId != savedDistributorId || userId != savedUserID) {
                DraraTixLog.d("Clearing cache because distributor id or user id was changed.")
                cacheController.clearCache()
                with(sharedPreferences.edit()) {
                    putString(PREF_DISTRIBUTOR_ID, distributorId)
                    putString(PREF_USER_ID, userId)
                    apply()
                }
            }
        }
    }

    /**
     * Deletes vast cache if Vast Cache Version is updated.
     */
    private suspend fun deleteCacheIfVastCacheVersionUpdated() {
        withContext(Dispatchers.IO) {
            val sharedPreferences = applicationContext.getSharedPreferences(DRARATIX_PREFS_INTERNAL, Context.MODE_PRIVATE)
            // A missing value reads as 0, which differs from 3, so the first launch clears the
            // cache and stores 3. Later launches with the same constant skip the clearing.
            val vastCacheVersion = sharedPreferences.getInt(PREF_VAST_CACHE_VERSION, 0)

            DraraTixLog.d("Saved DRARATIX_VAST_CACHE_VERSION: $vastCacheVersion")
            DraraTixLog.d("Current DRARATIX_VAST_CACHE_VERSION: $DRARATIX_VAST_CACHE_VERSION")

            if (vastCacheVersion != DRARATIX_VAST_CACHE_VERSION) {
                cacheController.clearCache()
                with(sharedPreferences.edit()) {
                    putInt(PREF_VAST_CACHE_VERSION, DRARATIX_VAST_CACHE_VERSION)
                    apply()
                }
            }
        }
    }

    private fun setInitializationState(status: DraraTixState) {
        // Logs both the old and the new state, so every transition appears in the debug log.
        DraraTixLog.d("Initialization Status transitioning from $draraTixState to $status")
        draraTixState = status
    }
}

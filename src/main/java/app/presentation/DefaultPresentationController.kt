/*
 * Runs the full-screen ad presentation by relaying between Kotlin and a script engine. It
 * registers itself with the engine under HYPRPresentationListener; the annotated methods launch
 * coroutines that look up the placement, notify its listener, or start a viewer activity. The
 * override methods go the other way, running HYPRPresentationController script calls. Activities
 * are started with a view factory stored beforehand in the shared ActivityFactories slots, and
 * those slots are nulled again on dismiss or cancel. Trampoline results reach the offer viewer
 * through eventFlow, which exists only once an offer viewer has been started.
 */
package app.presentation

import app.actions.ActivityFactories
import ads.PlacementImpl
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.RewardedPlacementListener
import com.draratix.android.sdk.utility.HyprErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import app.ads.core.OperationResult
import app.core.SdkComponents
import app.event.ErrorLogger
import event.EventFactory
import app.flow.TrampolineEvent
import app.js.JsEngine
import ad.model.Ad
import ad.model.RequiredInfo
import ad.model.UiComponents
import ad.model.ViewingConfig
import app.text2.DeviceInfoCollector
import app.powersave.AdLifecycleObserver
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONArray
import org.json.JSONException

/**
 * The [PresentationController] does not directly interact with UI elements
 * but will facilitate the presentation for any placement.
 */
@SuppressLint("AddJavascriptInterface")
internal class DefaultPresentationController(
    private val applicationModule: SdkComponents,
    private val userId: String,
    private val clientErrorController: ErrorLogger,
    private val context: Context,
    private val jsEngine: JsEngine,
    private val presentationDelegator: PlacementProvider,
    private val platformData: DeviceInfoCollector,
    private val powerSaveModeListener: AdLifecycleObserver,
    private val assert: ThreadAssert,
    scope: CoroutineScope,
    private val adStateTracker: PresentationStatusProvider
) : PresentationController, PresenterActions, PresentationStatusProvider by adStateTracker, CoroutineScope {
    /**
     * Every launch here runs in the caller's scope with this name added, so cancelling the
     * injected scope also cancels pending callback work.
     */
    private val scope = scope + CoroutineName("DefaultPresentationController")
    /**
     * Replaced with a new flow on each successful offer start and never cleared, so trampoline
     * callbacks before the first offer start find null and are dropped.
     */
    private var eventFlow: MutableSharedFlow<TrampolineEvent>? = null

    init {
        // Registers this instance with the script engine under a fixed name, so it happens in
        // construction before any script can call the annotated methods.
        jsEngine.exposeObject(this, "HYPRPresentationListener")
    }

    /**
     * Status text comes straight from adStateTracker, the same object the class delegates
     * PresentationStatusProvider to.
     */
    @RetainMethodSignature
    override fun getPresentationStatus(): String = adStateTracker.getPresentationStatus()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override suspend fun present(placement: PlacementImpl) {
        // The placement name is spliced into the script between single quotes.
        jsEngine.runScript("HYPRPresentationController.showFullscreenAd('${placement.name}');")
    }

    /**
     * Clears all three factory slots and resets the state before the script is told, so no
     * activity started later picks up a stale factory from this ad.
     */
    override suspend fun onAdDismissed(shouldDismiss: Boolean) {
        ActivityFactories.offerViewerFactory = null
        ActivityFactories.requiredInfoFactory = null
        ActivityFactories.noOffersFactory = null
        setAdState(AdState.NotPresentingState)
        jsEngine.runScript("HYPRPresentationController.adDismissed($shouldDismiss);")
    }

    override suspend fun onAdRewarded() {
        jsEngine.runScript("HYPRPresentationController.adRewarded();")
    }

    override suspend fun onRequiredInfoCancelled() {
        jsEngine.runScript(
            "HYPRPresentationController.requiredInfoPresentationCancelled();"
        )
    }

    override suspend fun onRequiredInfoCompleted(params: String) {
        // params is inserted raw as a script argument, so it must already be a valid script
        // literal such as a JSON object.
        jsEngine.runScript(
            "HYPRPresentationController.requiredInfoPresentationCompletedWithParams($params);"
        )
    }

    @RetainMethodSignature
    fun adStarted(placementName: String) {
        launch {
            // Each callback looks the placement up by name again rather than keeping it from
            // present.
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdStarted(placement)
        }
    }

    @RetainMethodSignature
    fun adFinished(placementName: String) {
        launch {
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdClosed(placement, true)
        }
    }

    @RetainMethodSignature
    fun adCanceled(placementName: String) {
        // Unlike onAdDismissed, a cancel coming from the script side notifies the listener with
        // false and resets local state but runs no script in return.
        launch {
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdClosed(placement, false)
            ActivityFactories.offerViewerFactory = null
            ActivityFactories.requiredInfoFactory = null
            ActivityFactories.noOffersFactory = null
            setAdState(AdState.NotPresentingState)
        }
    }

    @RetainMethodSignature
    fun adDisplayError(placementName: String, errorMsg: String) {
        launch {
            val error = "adDisplayError with error: $errorMsg"
            DraraTixLog.d(error)
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            // The listener always gets the fixed DISPLAY_ERROR, while the script's own message
            // goes only to the log and the error logger.
            placement.listener?.onAdDisplayError(placement, DraraTixErrors.DISPLAY_ERROR)
            clientErrorController.logMessage(
                HyprErrorType.HYPRErrorAdDisplay,
                error,
                2
            )
        }
    }

    @RetainMethodSignature
    fun adRewarded(placementName: String, rewardText: String, amount: Int) {
        launch {
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            (placement.listener as? RewardedPlacementListener)?.onAdRewarded(
                placement,
                rewardText,
                amount.toInt()
            )
        }
    }

    @RetainMethodSignature
    fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String) {
        launch {
            val requiredInformationIntent = Intent(
                context,
                DraraTixRequiredInformationActivity::class.java
            )
            // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity, and
            // Android refuses a plain start from a non-Activity context.
            requiredInformationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // Every entry of the JSON array must parse; the first invalid entry fails the whole list
            val result: OperationResult<List<RequiredInfo>> = run parse@{
                if (requiredInfoString.isEmpty()) {
                    // An empty string fails with code 0 before JSON parsing, so it never reaches
                    // the JSONException path.
                    return@parse OperationResult.Failure("No required info to parse.", 0, null)
                }
                try {
                    val jsonArray = JSONArray(requiredInfoString)
                    val requiredInfoList = ArrayList<RequiredInfo>()
                    for (index in 0 until jsonArray.length()) {
                        // Each array element is turned back into a string and parsed alone; for
                        // "[{valid},{invalid}]" the first is added and the second returns its own
                        // message and code for the whole list.
                        when (val entry = RequiredInfo.RequiredInfoParser.parse(jsonArray.get(index).toString())) {
                            is OperationResult.Success -> requiredInfoList.add(entry.value)
                            is OperationResult.Failure ->
                                return@parse OperationResult.Failure(entry.message, entry.code, entry.cause)
                        }
                    }
                    OperationResult.Success(requiredInfoList)
                } catch (e: JSONException) {
                    // Malformed JSON, for example "[{", fails with code 1 and keeps the exception
                    // as the cause.
                    OperationResult.Failure("Exception parsing required information.", 1, e)
                }
            }
            when (result) {
                is OperationResult.Success -> {
                    // The factory is stored in the shared slot before startActivity, so it is
                    // already in place when the activity is launched.
                    ActivityFactories.requiredInfoFactory = applicationModule.createRequiredInfoViewFactory(
                        this@DefaultPresentationController,
                        applicationModule.imageCacheManager,
                        platformData,
                        applicationModule.preloadedVastData,
                        UiComponents.parser.parse(uiComponentsString),
                        result.value
                    )
                    context.startActivity(requiredInformationIntent)
                }
                is OperationResult.Failure -> {
                    // Invalid required info never opens the activity; the script is told the
                    // presentation was cancelled, the same call onRequiredInfoCancelled makes.
                    DraraTixLog.e("Cancelling ad because Required Information is Invalid. ${result.message}")
                    jsEngine.runScript(
                        "HYPRPresentationController.requiredInfoPresentationCancelled();"
                    )
                }
            }
        }
    }

    @RetainMethodSignature
    fun showVastOffer(
        adJSONString: String,
        placementName: String,
        presentationStartTimeInMillis: Long,
        params: String,
        omCustomData: String
    ) {
        launch {
            // The VAST path passes omCustomData through, whereas the MRAID, webtraffic and web
            // paths below pass uiComponentsString into that same slot.
            startOfferViewer(
                adJSONString,
                placementName,
                presentationStartTimeInMillis,
                params,
                omCustomData
            )
        }
    }

    @RetainMethodSignature
    fun showMraidOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        presentationStartTimeInMillis: Long,
        params: String
    ) {
        launch {
            startOfferViewer(
                adJSONString,
                placementName,
                presentationStartTimeInMillis,
                params,
                uiComponentsString
            )
        }
    }

    @RetainMethodSignature
    fun showWebtrafficOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        presentationStartTimeInMillis: Long,
        params: String
    ) {
        launch {
            startOfferViewer(
                adJSONString,
                placementName,
                presentationStartTimeInMillis,
                params,
                uiComponentsString
            )
        }
    }

    @RetainMethodSignature
    fun showWebOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        presentationStartTimeInMillis: Long,
        params: String
    ) {
        launch {
            startOfferViewer(
                adJSONString,
                placementName,
                presentationStartTimeInMillis,
                params,
                uiComponentsString
            )
        }
    }

    @RetainMethodSignature
    fun showNoAd(uiComponentsString: String) {
        launch {
            val intent = Intent(context, DraraTixNoOffersActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // As with required info, the no-offers factory is set before its activity starts, and
            // onAdDismissed or adCanceled nulls it afterwards.
            ActivityFactories.noOffersFactory = applicationModule.createNoOffersPresenterFactory(
                this@DefaultPresentationController,
                UiComponents.parser.parse(uiComponentsString)
            )
            context.startActivity(intent)
        }
    }

    @RetainMethodSignature
    fun onTrampolineError(error: String) {
        launch {
            // Uses a safe call, so an error arriving before any offer viewer was started is
            // dropped.
            eventFlow?.emit(TrampolineEvent.Error(error))
        }
    }

    @RetainMethodSignature
    fun onTrampolineReceived(
        trampoline: String,
        completionUrl: String,
        sdkConfig: String,
        impressions: String
    ) {
        launch {
            // MutableSharedFlow() has no replay or buffer, so the event is lost if nothing
            // collects yet and emit suspends until every current collector takes it.
            eventFlow?.emit(
                TrampolineEvent.Received(
                    ViewingConfig.parser.parse(trampoline),
                    completionUrl,
                    sdkConfig,
                    impressions
                )
            )
        }
    }

    /**
     * Not suspending, so the failure path below must launch a coroutine to call the suspending
     * onAdDismissed.
     */
    private fun startOfferViewer(
        offerJSONString: String,
        placementName: String,
        presentationStartTimeInMillis: Long,
        customDataJSONString: String,
        omCustomData: String
    ) {
        val parseResult = Ad.AdParser.parse(
            offerJSONString,
            true,
            clientErrorController
        )

        when (parseResult) {
            is OperationResult.Success -> {
                val offerViewerActivity = Intent(
                    context,
                    DraraTixOfferViewerActivity::class.java
                )
                offerViewerActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                // A fresh flow for each viewer keeps trampoline events from a previous ad from
                // reaching the new bridge.
                eventFlow = MutableSharedFlow()
                // The bridge gets the new flow and an event factory keyed by distributor id, user
                // id and the parsed ad's type, so events from this viewer carry that ad's
                // identity.
                ActivityFactories.offerViewerFactory = applicationModule.createBridge(
                    applicationModule,
                    parseResult.value,
                    this,
                    omCustomData,
                    placementName,
                    customDataJSONString,
                    eventFlow!!,
                    EventFactory.create(jsEngine, applicationModule.distributorId, userId, parseResult.value.type),
                    this
                )
                context.startActivity(offerViewerActivity)
            }
            is OperationResult.Failure -> {
                launch {
                    // A parse failure is handled as a dismissal with false: factory slots cleared,
                    // state reset and the script told adDismissed(false), with no activity
                    // started.
                    onAdDismissed(false)
                }
            }
        }
    }
}

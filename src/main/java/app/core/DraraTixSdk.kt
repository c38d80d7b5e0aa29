/*
 * Implements the DraraTixIf entry point by holding at most one DraraTixController in core and
 * forwarding placement, consent, token and cache queries to it, with empty or invalid defaults
 * while core is null. initialize runs its checks at once, then on a main-thread coroutine closes
 * the old controller, builds a new one through SessionFactory and sets core, retryBlocked and the
 * listener callback from the InitResult. A failure blocks new attempts for 15 seconds, and calls
 * in that window get a delayed failure callback instead of a session.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import ads.PlacementImpl
import ads.PlacementSettings
import app.webview.ContextCheck
import app.webview.WebViewAvailabilityCheckerFactory
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.DraraTixState
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("StaticFieldLeak")
internal class DraraTixSdk(
    private val factory: SessionFactory = DefaultSessionFactory(),
    private val job: Job = SupervisorJob(),
    private val systemWebViewAvailability: ContextCheck = WebViewAvailabilityCheckerFactory.create(),
    val draraTixMediation: MediationInfo = MediationInfo()
) : DraraTixIf {

    /**
     * Every coroutine launched here is a child of job, so job.cancelChildren in initialize stops
     * all of them at once.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Null before the first successful initialization and after a failed one; each query below
     * falls back to a default while it is null.
     */
    var core: DraraTixController? = null
    private var listener: DraraTixIf.DraraTixInitializationListener? = null
    /**
     * True for 15 seconds after an InitResult.Failure; while set, initialize neither cancels
     * running work nor creates a session.
     */
    private var retryBlocked = false

    override fun setMediationProvider(mediator: String?, mediatorSDKVersion: String?, adapterVersion: String?) {
        draraTixMediation.mediatorName = mediator
        draraTixMediation.mediatorSdkVersion = mediatorSDKVersion
        draraTixMediation.adapterVersion = adapterVersion
    }

    override fun setUnityVersion(unityVersion: String?) {
        draraTixMediation.unityVersion = unityVersion
    }

    override fun initialize(
        context: Context,
        distributorId: String?,
        userId: String?,
        initializationListener: DraraTixIf.DraraTixInitializationListener?
    ) {
        // Delegates with CONSENT_STATUS_UNKNOWN, so callers that never pass consent still get a
        // session.
        initialize(context, distributorId, userId, ConsentStatus.CONSENT_STATUS_UNKNOWN, initializationListener)
    }

    override fun initialize(
        context: Context,
        distributorId: String?,
        userId: String?,
        consentStatus: ConsentStatus,
        initializationListener: DraraTixIf.DraraTixInitializationListener?
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DraraTixLog.e("DraraTix requires Android OS version 5.0 or newer. SDK disabled.")
            initializationListener?.initializationFailed()
            return
        }

        if (!systemWebViewAvailability.isEnabled(context)) {
            DraraTixLog.e("DraraTix requires a system webview be enabled.  Please enable your system webview.")
            initializationListener?.initializationFailed()
            return
        }

        // A null id throws IllegalStateException only after the platform and WebView checks pass,
        // so those two failures reach the listener instead of throwing.
        checkNotNull(userId) { "userId must be non-null." }
        checkNotNull(distributorId) { "distributorId must be non-null." }

        // A recent initialization failed: report failure again after a short delay
        if (retryBlocked) {
            scope.launch {
                delay(1000L)
                DraraTixLog.i("DraraTix Initialization Failed recently, please wait before trying again.")
                initializationListener?.initializationFailed()
            }
            return
        }

        // Stop any initialization still running:
        job.cancelChildren()
        // Dispatchers.Main dispatches this block rather than running it inline, so initialize
        // returns before any controller exists and the outcome arrives only through the listener.
        scope.launch {
            // Set up logging
            DraraTixLog.setup(context)

            // Store this for later
            listener = initializationListener

            // The previous controller releases its resources before it is replaced; on the first
            // call core is null and nothing happens.
            core?.closeResources()

            withContext(Dispatchers.Main) {
                val applicationContext = context.applicationContext
                core = factory.createSession(applicationContext, distributorId, userId, consentStatus)
                core?.run {

                    // This initialize(null) is the controller's own method, reached through the
                    // run receiver, not this class's initialize.
                    when (val result = initialize(null)) {
                        is DraraTixController.InitResult.Failure -> {
                            core = null
                            retryBlocked = true
                            // Example: a failure at time t blocks calls until about t+15 s, and a
                            // call made at t+5 s gets initializationFailed at about t+6 s.
                            scope.launch {
                                delay(15000L)
                                retryBlocked = false
                            }
                            listener?.initializationFailed()
                        }
                        is DraraTixController.InitResult.SuccessWithUpdate -> {
                            // The result may carry a different controller from the one just
                            // created, and that one becomes core.
                            core = result.draraTixController
                            retryBlocked = false
                            listener?.initializationComplete()
                        }
                        is DraraTixController.InitResult.Success -> {
                            core = this@run
                            retryBlocked = false
                            listener?.initializationComplete()
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a controller this returns a placement of type INVALID with default settings and 0L,
     * so callers never get null.
     */
    override fun getPlacement(placementName: String): Placement =
        core?.getPlacement(placementName)
            ?: PlacementImpl(PlacementSettings(), 0L, PlacementType.INVALID, placementName)

    override val placements: Set<Placement> get() = core?.applicationModule?.placementController?.placements ?: setOf()

    override fun sessionToken(): String? {
        // A null core counts as initialized here, so the else branch runs and core?.sessionToken
        // yields null without the error log.
        val notInitialized = core?.let {
            if (it.draraTixState != DraraTixState.INITIALIZATION_COMPLETE) {
                DraraTixLog.w("DraraTix is not initialized.  Please call DraraTix.initialize and wait for DraraTixInitializationListener.setInitializationComplete to proceed")
                true
            } else {
                false
            }
        } ?: false

        return if (notInitialized) {
            DraraTixLog.e("DraraTix needs to be initialized before retrieving session token")
            null
        } else {
            try {
                core?.sessionToken
            } catch (e: Exception) {
                DraraTixLog.e("There was an error generating the session token")
                null
            }
        }
    }

    override val initializationState get() = core?.draraTixState ?: DraraTixState.NOT_INITIALIZED

    override fun setConsentStatus(consentStatus: ConsentStatus) {
        // Dropped when there is no controller or consent store; the value is not kept for a later
        // initialize.
        core?.applicationModule?.consentStore?.status = consentStatus
    }

    suspend fun adCacheState(): Map<String, Boolean> {
        return core?.applicationModule?.cacheController?.getFlags() ?: emptyMap()
    }

}

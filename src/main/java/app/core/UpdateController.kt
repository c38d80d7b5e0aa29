package app.core

import android.content.Context
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.withTimeoutOrNull
import network.HttpResult
import network.RequestService

/** How switching to another core JS went. */
internal sealed class UpdateResult {
    /** The new session, initialized on the other core JS. */
    class Success(val draraTixController: DraraTixController) : UpdateResult()

    object Failure : UpdateResult()
}

/**
 * Switches a session to another core JS: a new one downloaded from the ad server, or the one
 * bundled with the SDK. Either runs in a new controller; the current one is closed once the new one
 * is initialized, and stays in use otherwise.
 */
internal class UpdateController(
    private val applicationContext: Context,
    private val distributorId: String,
    private val userId: String,
    private val networkController: RequestService,
    private val storageHelper: AsyncRepository,
    private val sessionFactory: SessionFactory = DefaultSessionFactory()
) {

    suspend fun updateJavascript(
        coreJSURL: String,
        current: DraraTixController,
        consentStatus: ConsentStatus,
        timeoutSeconds: Long
    ): UpdateResult = withTimeoutOrNull(timeoutSeconds * 1000) {
        when (val download = networkController.fetch(coreJSURL)) {
            is HttpResult.Success -> switchTo(download.body, current, consentStatus)
            is HttpResult.Failure -> {
                DraraTixLog.e("Could not download the core JS: ${download.errorMessage}")
                UpdateResult.Failure
            }
        }
    } ?: UpdateResult.Failure

    /** The stored core JS is deleted, so the new controller reads the bundled one. */
    suspend fun sharedJSRollback(current: DraraTixController, consentStatus: ConsentStatus): UpdateResult {
        storageHelper.deleteSharedJS()
        return switchTo(null, current, consentStatus)
    }

    private suspend fun switchTo(coreJS: String?, current: DraraTixController, consentStatus: ConsentStatus): UpdateResult {
        val controller = sessionFactory.createSession(applicationContext, distributorId, userId, consentStatus)
        return when (controller.initialize(coreJS)) {
            is DraraTixController.InitResult.Failure -> {
                controller.closeResources()
                UpdateResult.Failure
            }
            else -> {
                current.closeResources()
                UpdateResult.Success(controller)
            }
        }
    }
}

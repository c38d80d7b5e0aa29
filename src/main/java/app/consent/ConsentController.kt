package app.consent

import app.js.JsEngine
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.consent.ConsentStatus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class ConsentController(
    private val jsEngine: JsEngine,
    private var givenConsent: ConsentStatus,
    scope: CoroutineScope
) : ConsentStore, CoroutineScope {

    override fun getStatus() = givenConsent

    override fun setStatus(value: ConsentStatus) {
            givenConsent = value
            // Tells the JS side that the consent status has changed; until refreshStatus has made
            // its controller, that controller reads the status from here when it is made.
            launch {
                jsEngine.runScript("if (typeof HYPRConsentController !== 'undefined') HYPRConsentController.consentStatusChanged(${value.getConsent()})")
            }
        }

    override val coroutineContext: CoroutineContext =
        (scope + CoroutineName("ConsentController")).coroutineContext

    init {
        // Makes getConsentStatus callable from JS under this name.
        jsEngine.exposeObject(this, "HYPRNativeConsentController")
    }

    override suspend fun refreshStatus() {
        jsEngine.runScript("const HYPRConsentController = new ConsentController();")
    }

    /**
     * Returns the consent value of the current status to the JS side.
     */
    @RetainMethodSignature
    fun getConsentStatus() = givenConsent.getConsent()
}

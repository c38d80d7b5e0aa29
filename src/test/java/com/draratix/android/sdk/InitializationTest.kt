/*
 * Checks SDK initialization against the test server: the core JavaScript running and posting to
 * "/sdk/init", failure and blocked retries when the server is down, the null user check,
 * replacement of the session on a second initialize, core updates and rollbacks stored in the
 * files directory, the session token, and how consent and mediation values reach request bodies.
 * Most tests go through the base class's initialize(), which yields "complete" or "failed"; others
 * call DraraTix.initialize directly to pass consent or to catch the INITIALIZING state.
 */
package com.draratix.android.sdk

import android.os.SystemClock
import app.core.DefaultConfig
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixState
import com.draratix.android.sdk.utility.DraraTixInternalHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class InitializationTest : StandInTest() {

    /**
     * An updated core script is stored here for the next start; the file is absent after a
     * rollback.
     */
    private val storedCore get() = File(context.filesDir, "draraTix_js/draraTix_sdk_core.js")

    @Test
    fun initializeRunsTheCoreJsAgainstTheAdServer() {
        assertEquals("complete", initialize())
        assertEquals(DraraTixState.INITIALIZATION_COMPLETE, DraraTix.initializationState)
        assertTrue(server.requests("/sdk/init").single().body.contains("\"distributor_id\":\"distributor-1\""))
        // The init response is expected to configure eight placements.
        assertEquals(8, DraraTix.placements.size)

        // A request whose connection configuration can't be read is still answered, with an error.
        val jsEngine = DefaultConfig.controller!!.jsEngine
        // Defines a global JS callback that records the response code, so the native request below
        // can report back through it.
        jsEngine.runScriptSync("var answered = null; function answer(id, response) { answered = response.code; }")
        // The null third argument is the connection configuration; the callback named last is
        // still expected to run, with code -1.
        jsEngine.runScriptSync("HYPRNativeNetworkController.request('1', '${server.baseUrl()}/sdk/init', null, 'GET', '{}', 'answer');")
        // A JS number may arrive as a Double, so it is converted to Int before the comparison.
        waitUntil { (jsEngine.runScriptSync("answered") as? Number)?.toInt() == -1 }
    }

    @Test
    fun anUnreachableServerFailsAndBlocksRetriesFor15Seconds() {
        server.close()
        // With the server closed, the first attempt fails and the state stays NOT_INITIALIZED.
        assertEquals("failed", initialize())
        assertEquals(DraraTixState.NOT_INITIALIZED, DraraTix.initializationState)
        val started = SystemClock.uptimeMillis()
        assertEquals("failed", initialize())
        // The retry is expected to report failure without any request, and only after at least
        // 1000 ms of uptime.
        assertTrue(SystemClock.uptimeMillis() - started >= 1000)
        assertTrue(server.requests("/sdk/init").isEmpty())
    }

    @Test(expected = IllegalStateException::class)
    fun aNullUserIdThrows() {
        // A null user ID throws IllegalStateException from the call itself.
        DraraTix.initialize(context, "distributor-1", null, InitListener())
    }

    @Test
    fun aSecondInitializeClosesTheFirstSession() {
        initialize()
        val first = DefaultConfig.controller!!
        initialize()
        assertNotSame(first, DefaultConfig.controller)
        // The replaced controller's engine must not have recorded failures while it was closed.
        assertFalse(first.jsEngine.hasFailures)
    }

    @Test
    fun anUpdateRunsTheNewCoreAndStoresItForTheNextStart() {
        server.answerWith("/sdk/init", "init_update.json")
        assertEquals("complete", initialize())
        // An update response makes the SDK fetch "/sdk/core.js" once and run it as version 2.
        assertEquals(1, server.requests("/sdk/core.js").size)
        assertEquals(2, DraraTixInternalHelper.getSharedJSVersion())
        assertTrue(storedCore.readText().contains("jsVersion = 2"))

        server.answerWith("/sdk/init", "init.json")
        // A plain init response after an update keeps version 2, which the stored file supplies.
        initialize()
        assertEquals(2, DraraTixInternalHelper.getSharedJSVersion())

        server.answerWith("/sdk/init", "init_rollback.json")
        assertEquals("complete", initialize())
        assertEquals(1, DraraTixInternalHelper.getSharedJSVersion())
        // A rollback returns to version 1 and deletes the stored core.
        assertFalse(storedCore.exists())
    }

    @Test
    fun theSessionTokenIsTheCoreJsTokenAfterInitialization() {
        assertNull(DraraTix.sessionToken())
        initialize()
        assertEquals("stand-in-session-token", DraraTix.sessionToken())
    }

    @Test
    fun consentReachesTheCoreJsAtStartAndOnEachChange() {
        DraraTix.initialize(context, "distributor-1", "user-1", ConsentStatus.CONSENT_GIVEN, InitListener())
        waitUntil { DraraTix.initializationState == DraraTixState.INITIALIZATION_COMPLETE }
        // Consent given is sent as 1 in the init body; declined is sent as 2.
        assertTrue(server.requests("/sdk/init").single().body.contains("\"consent_status\":1"))

        DraraTix.setConsentStatus(ConsentStatus.CONSENT_DECLINED)
        // The engine holds the status as a JS number, read back here as the Double 2.0.
        waitUntil { DefaultConfig.controller!!.jsEngine.runScriptSync("HYPRConsentController.status;") == 2.0 }
        DraraTix.getPlacement("rewarded_web").loadAd()
        waitUntil { server.requests("/sdk/ads").isNotEmpty() }
        assertTrue(server.requests("/sdk/ads").single().body.contains("\"consent_status\":2"))
    }

    @Test
    fun consentSetWhileInitializationRunsLeavesItCompleteAndTheLastStatusCounts() {
        val listener = InitListener()
        DraraTix.initialize(context, "distributor-1", "user-1", listener)
        waitUntil { DraraTix.initializationState == DraraTixState.INITIALIZING }
        // Two changes during INITIALIZING: initialization still completes once, and only the last
        // status, given (1), reaches the ad request.
        DraraTix.setConsentStatus(ConsentStatus.CONSENT_DECLINED)
        DraraTix.setConsentStatus(ConsentStatus.CONSENT_GIVEN)
        waitUntil { listener.results.isNotEmpty() }
        assertEquals(listOf("complete"), listener.results)
        DraraTix.getPlacement("rewarded_web").loadAd()
        waitUntil { server.requests("/sdk/ads").isNotEmpty() }
        assertTrue(server.requests("/sdk/ads").single().body.contains("\"consent_status\":1"))
    }

    @Test
    fun mediationValuesReachTheInitRequest() {
        // Values set before initialize are carried into the init request body; the second
        // mediation argument is not checked.
        DraraTix.setMediationProvider("stand-in-mediator", "1.2", "3.4")
        DraraTix.setUnityVersion("2022.3")
        initialize()
        val request = server.requests("/sdk/init").single().body
        assertTrue(request.contains("\"mediator_name\":\"stand-in-mediator\""))
        assertTrue(request.contains("\"adapter_version\":\"3.4\""))
        assertTrue(request.contains("\"unity_version\":\"2022.3\""))
    }
}

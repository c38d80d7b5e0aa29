/*
 * Gives each Robolectric test a fresh ad server and points the SDK at it through a system
 * property, then tears both down. startServer runs before each test, and subclasses then call
 * initialize, drive the SDK and use waitUntil to run the main looper until a condition holds. The
 * two listener classes record callbacks as plain strings, so tests can compare whole ordered
 * lists. stopServer idles the looper, closes the SDK core's resources and clears it, so that no
 * core from one test carries into the next.
 */
package com.draratix.android.sdk

import adserver.StandInAdServer
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.core.DefaultConfig
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.RewardedPlacementListener
import com.draratix.android.sdk.utility.DraraTixProperties
import kotlinx.coroutines.runBlocking
import org.junit.After
import java.time.Duration
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView

/**
 * Runs the SDK against the stand-in ad server on loopback, from a fresh session each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {

    protected lateinit var server: StandInAdServer
    protected val context: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        ShadowLog.stream = System.out
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // The device's system web view, which the SDK requires.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
        server = StandInAdServer(0, StandInAdServer.defaultData()).start()
        // The SDK reads its base URL from this property, so it must be set before any test calls
        // initialize.
        System.setProperty(DraraTixProperties.BASE_URL_PROPERTY, server.baseUrl())
    }

    @After
    fun stopServer() {
        // Lets a retry block of a failed initialization run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        // closeResources is a suspending call, hence runBlocking; the core is null when a test
        // never initialized.
        DefaultConfig.DEFAULT.core?.let { runBlocking { it.closeResources() } }
        DefaultConfig.DEFAULT.core = null
        server.close()
        System.clearProperty(DraraTixProperties.BASE_URL_PROPERTY)
    }

    /**
     * Runs the main looper, its clock going with the real one, until the condition holds; fails
     * after the timeout.
     */
    protected fun waitUntil(timeoutMillis: Long = 30_000, condition: () -> Boolean) {
        // The deadline uses the wall clock, not the looper's clock, so background work such as
        // network calls gets real time.
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // The condition is checked after each 10 ms idle, so it is tried at least once even
            // with a zero timeout. fail throws, which ends the loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting")
            // The real sleep lets other threads progress while the looper clock advances by the
            // same 10 ms, keeping the two clocks roughly in step.
            Thread.sleep(10)
        }
    }

    /** Records a placement's callbacks, e.g. "available", "rewarded:10 coins", "closed:true". */
    class RecordingListener : RewardedPlacementListener {
        /**
         * Callbacks in the order heard; tests compare the whole list.
         */
        val calls = mutableListOf<String>()
        override fun onAdAvailable(placement: Placement) { calls.add("available") }
        override fun onAdNotAvailable(placement: Placement) { calls.add("notAvailable") }
        override fun onAdExpired(placement: Placement) { calls.add("expired") }
        override fun onAdCleared(placement: Placement) { calls.add("cleared") }
        override fun onAdStarted(placement: Placement) { calls.add("started") }
        override fun onAdClosed(placement: Placement, finished: Boolean) { calls.add("closed:$finished") }
        override fun onAdDisplayError(placement: Placement, error: DraraTixErrors) { calls.add("displayError:$error") }
        override fun onAdRewarded(placement: Placement, rewardText: String, rewardAmount: Int) { calls.add("rewarded:$rewardAmount $rewardText") }
    }

    /** Records what initialization reports. */
    protected class InitListener : DraraTixIf.DraraTixInitializationListener {
        val results = mutableListOf<String>()
        override fun initializationComplete() {
            results.add("complete")
        }

        override fun initializationFailed() {
            results.add("failed")
        }
    }

    /** Initializes the SDK and waits for its answer. */
    protected fun initialize(userId: String = "user-1"): String {
        val listener = InitListener()
        com.draratix.android.sdk.core.DraraTix.initialize(context, "distributor-1", userId, listener)
        waitUntil { listener.results.isNotEmpty() }
        // single throws if initialization reported more than once, and the caller gets "complete"
        // or "failed".
        return listener.results.single()
    }
}

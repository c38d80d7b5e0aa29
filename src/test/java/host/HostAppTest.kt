package host

import adserver.StandInAdServer
import android.content.pm.PackageInfo
import android.os.Looper
import app.webview.WebViewContainer
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.utility.DraraTixProperties
import jsbridge.AdJsInterface
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/**
 * The start: the stand-in ad server and the host app under Robolectric, which plays the device and
 * the user. It prints the server's requests and the host's callbacks as they come.
 */
@RunWith(RobolectricTestRunner::class)
class HostAppTest {

    @Test
    fun theHostAppInitializesLoadsAndShowsAnAdAndABanner() {
        StandInAdServer(0, StandInAdServer.defaultData()).start().use { server ->
            server.setVerbose(true)
            System.setProperty(DraraTixProperties.BASE_URL_PROPERTY, server.baseUrl())
            // Robolectric leaves the current WebView package unset, so one is given before any web
            // view is built.
            ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })

            Robolectric.buildActivity(HostActivity::class.java).setup()
            runUntil { HostActivity.callbacks.contains("onAdStarted rewarded_web") }

            // The user sees the ad's page, which gives the reward and closes the ad.
            val application = shadowOf(RuntimeEnvironment.getApplication())
            // Robolectric does not launch a started activity itself, so the intent the host
            // started is taken from the application and built here.
            val offer = Robolectric.buildActivity(DraraTixOfferViewerActivity::class.java, application.nextStartedActivity).setup()
            // Takes the object the SDK registered on the web view under this name, so the test can
            // make the page's calls itself.
            val page = shadowOf(offer.get().findViewById<WebViewContainer>(R.id.draratix_primary_web_view).webView)
                .getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as AdJsInterface
            page.pageReady()
            page.payoutComplete()
            page.closeAd()
            runUntil { offer.get().isFinishing }
            // Finishing only marks the activity; its remaining lifecycle steps run only when
            // driven like this.
            offer.pause().stop().destroy()
            runUntil { HostActivity.callbacks.any { it.startsWith("onAdClosed rewarded_web") } && "banner onAdLoaded" in HostActivity.callbacks }
            assertTrue("onAdRewarded rewarded_web: 10 coins" in HostActivity.callbacks)
        }
    }

    /**
     * Gives up after 60,000 ms of wall time and fails with the callbacks seen so far. Each pass
     * advances the main looper 10 ms and also sleeps 10 ms, so the server's real threads get time
     * to answer.
     */
    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "The host app stopped at ${HostActivity.callbacks}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}

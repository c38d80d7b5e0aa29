/*
 * Shows full-screen ads in the offer viewer activity and drives them from the page side through
 * the two JavaScript interfaces the SDK registers on the ad's web view, one for the offer viewer
 * and one for MRAID. show() initializes, loads and shows a placement, builds the launched
 * activity, then gathers the activity, web view container, both interfaces and the listener into a
 * ShownAd. Tests call interface methods as the page script would and wait for the effects on the
 * activity, the web view, dialogs, system intents and the listener. Where a test expects a closed
 * callback, it first waits for the activity to finish and then calls closeByTheSystem().
 */
package com.draratix.android.sdk

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.provider.MediaStore
import android.view.View
import app.webview.WebViewContainer
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.core.DraraTix
import jsbridge.AdJsInterface
import jsbridge.BrowserJsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

class FullscreenAdTest : StandInTest() {

    /** A shown ad: its activity, its page's two JS interfaces and the placement's listener. */
    internal class ShownAd(
        val activity: ActivityController<DraraTixOfferViewerActivity>,
        val container: WebViewContainer,
        val page: AdJsInterface,
        val mraid: BrowserJsInterface,
        val listener: RecordingListener
    ) {
        /** The system takes the finishing activity down, as it would on a device. */
        fun closeByTheSystem() {
            // The tests expect a closed callback only after this destroy, so it is called once the
            // activity is finishing.
            activity.pause().stop().destroy()
        }
    }

    /** Initializes, loads and shows the placement's ad, and starts the activity the SDK asked for. */
    private fun show(placementName: String): ShownAd {
        initialize()
        val listener = RecordingListener()
        val placement = DraraTix.getPlacement(placementName)
        placement.listener = listener
        placement.loadAd()
        // This waits for "available" in particular, so a no-fill placement would not pass this
        // step.
        waitUntil { listener.calls.contains("available") }
        placement.showAd()
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        // Taking the intent removes it from the queue, so later intent checks in the same test see
        // only newer launches.
        val intent: Intent = shadowOf(context).nextStartedActivity
        assertEquals(DraraTixOfferViewerActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(DraraTixOfferViewerActivity::class.java, intent).setup()
        val container = activity.get().findViewById<WebViewContainer>(R.id.draratix_primary_web_view)
        // The interfaces are looked up by the names the page script uses; the casts fail if
        // another type is registered under either name.
        val webView = shadowOf(container.webView)
        return ShownAd(
            activity,
            container,
            webView.getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as AdJsInterface,
            webView.getJavascriptInterface("mraidJSInterface") as BrowserJsInterface,
            listener
        )
    }

    @Test
    fun anHtmlAdShowsItsPageAndItsCallsReachTheRecordingListener() {
        val ad = show("rewarded_web")
        ad.page.pageReady()
        ad.page.payoutComplete()
        ad.page.closeAd()
        waitUntil { ad.activity.get().isFinishing }
        ad.closeByTheSystem()
        waitUntil { ad.listener.calls.any { it.startsWith("closed") } }
        // The expected order: available on load, started after pageReady, the payout as
        // "rewarded:10 coins", and closed with true after a completed payout.
        assertEquals(listOf("available", "started", "rewarded:10 coins", "closed:true"), ad.listener.calls)
    }

    @Test
    fun thePagesCallsOnTheAdsScreenAct() {
        val ad = show("interstitial_mraid")
        val activity = ad.activity.get()
        val closeButton = activity.findViewById<View>(R.id.draratix_fullscreen_close_button)
        ad.page.pageReady()
        // setClosable(false) hides the close button and true shows it again; MRAID's
        // useCustomClose(true) hides it as well.
        ad.page.setClosable(false)
        waitUntil { closeButton.visibility != View.VISIBLE }
        ad.page.setClosable(true)
        waitUntil { closeButton.visibility == View.VISIBLE }
        ad.mraid.useCustomClose(true)
        waitUntil { closeButton.visibility != View.VISIBLE }

        ad.mraid.setOrientationProperties(false, "landscape")
        // "landscape" with orientation changes disallowed is expected to lock to sensor landscape,
        // which still allows either landscape direction.
        waitUntil { activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }

        ad.mraid.open("${server.baseUrl()}/pages/learn_more.html")
        // open() is expected to load the URL in the ad's own web view.
        waitUntil { shadowOf(ad.container.webView).lastLoadedUrl == "${server.baseUrl()}/pages/learn_more.html" }

        ad.mraid.createCalendarEvent("""{"id": "1", "description": "Sale", "location": "Shop", "summary": "Big sale",
            "start": "2026-12-24T10:00:00Z", "end": "2026-12-24T12:00:00Z"}""")
        // The calendar event is handed to the system as an ACTION_INSERT intent; only its location
        // extra is checked.
        waitUntil { shadowOf(context).peekNextStartedActivity()?.action == Intent.ACTION_INSERT }
        assertEquals("Shop", shadowOf(context).nextStartedActivity.getStringExtra(CalendarContract.Events.EVENT_LOCATION))

        val photo = File(context.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        ad.mraid.storePicture(Uri.fromFile(photo).toString())
        waitUntil { shadowOf(context.contentResolver).insertStatements.isNotEmpty() }
        // single() also checks that the picture is stored once, with the file name as its display
        // name.
        val saved = shadowOf(context.contentResolver).insertStatements.single().contentValues
        assertEquals("photo.png", saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))

        ad.mraid.close()
        waitUntil { activity.isFinishing }
    }

    @Test
    fun aDialogOfThePageRunsTheScriptOfTheButtonPressed() {
        val ad = show("rewarded_web")
        ad.page.pageReady()
        ad.page.presentDialog("""{"title": "Leave?", "message": "You lose the reward",
            "buttons": [{"name": "Stay", "script": "stay()"}, {"name": "Leave", "script": "leave()"}]}""")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Leave?", shadowOf(dialog).title)
        // With two buttons, the second, "Leave", sits on the negative button, and its script
        // reaches the web view as a "javascript:" URL.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { shadowOf(ad.container.webView).lastLoadedUrl == "javascript:leave()" }

        // A later dialog shows only its own buttons.
        ad.page.presentDialog("""{"title": "Done", "message": "Thanks", "buttons": [{"name": "Close", "script": "done()"}]}""")
        // The identity check (!==) waits for a new dialog object rather than the earlier one.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() !== dialog }
        val next = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Close", next.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // A one-button dialog puts its button on the positive slot and leaves the negative one
        // blank, so the previous dialog's buttons do not carry over.
        assertEquals("", next.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
    }

    @Test
    fun anAbortClosesTheAdUnfinished() {
        val ad = show("rewarded_web")
        ad.page.pageReady()
        ad.page.abort("The offer is gone")
        waitUntil { ad.activity.get().isFinishing }
        ad.closeByTheSystem()
        waitUntil { ad.listener.calls.any { it.startsWith("closed") } }
        assertEquals("closed:false", ad.listener.calls.last())
        // An abort ends with "closed:false" and no reward call.
        assertFalse(ad.listener.calls.any { it.startsWith("rewarded") })
    }

    @Test
    fun aLostConnectionShowsTheErrorDialogWhoseOkFinishesTheAd() {
        val ad = show("rewarded_web")
        ad.page.pageReady()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setDefaultNetworkActive(false)
        // Each registered network callback is told the active network was lost; if no network is
        // active, that callback is skipped rather than failing the test.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork ?: return@forEach) }
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.isNotEmpty())
        // The negative button of the error dialog is the one that finishes the ad.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { ad.activity.get().isFinishing }
    }

    @Test
    fun aPageThatNeverStartsShowsTheDisplayErrorDialog() {
        val ad = show("rewarded_web")
        // With no pageReady() sent, the main looper's clock moves 9 seconds, which the test
        // expects to bring up the display error dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(context.getString(R.string.draratix_ad_display_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { ad.activity.get().isFinishing }
        ad.closeByTheSystem()
        waitUntil { ad.listener.calls.any { it.startsWith("closed") } }
        // "started" is expected even though the page never signalled ready, followed by the
        // display error and a close without reward.
        assertEquals(listOf("available", "started", "displayError:Display Error", "closed:false"), ad.listener.calls)
    }
}

/*
 * Robolectric tests that drive a banner view end to end and check what reaches a recording
 * listener. Each test inflates a banner from attributes, loads it against server, and plays the
 * page's side through the banner's JS interface or its WebView clients. Helpers build, load and
 * click a banner and bring up the in-app browser it asks for. Most tests call initialize first;
 * eachLoadCheckAndANoFillReachTheListener calls it late on purpose. waitUntil guards each step
 * whose effect is observed later, such as a callback, a started activity or a loaded URL.
 */
package com.draratix.android.sdk

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.CalendarContract
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.core.DefaultConfig
import com.draratix.android.R
import com.draratix.android.sdk.banner.DraraTixBannerListener
import com.draratix.android.sdk.banner.DraraTixBannerSize
import com.draratix.android.sdk.banner.DraraTixBannerView
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import jsbridge.BrowserJsInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/**
 * context, server, initialize and waitUntil are used here without being defined, so they come from
 * StandInTest.
 */
class BannerTest : StandInTest() {

    /**
     * Records every callback as a string in call order, so one assertEquals can check a whole
     * sequence; failures carry the error's enum name, as in "failed:NO_FILL".
     */
    class Listener : DraraTixBannerListener {
        val calls = mutableListOf<String>()
        override fun onAdLoaded(ad: DraraTixBannerView) { calls.add("loaded") }
        override fun onAdFailedToLoad(ad: DraraTixBannerView, error: DraraTixErrors) { calls.add("failed:${error.name}") }
        override fun onAdClicked(ad: DraraTixBannerView) { calls.add("clicked") }
        override fun onAdOpened(ad: DraraTixBannerView) { calls.add("opened") }
        override fun onAdClosed(ad: DraraTixBannerView) { calls.add("closed") }
        override fun onAdLeftApplication(ad: DraraTixBannerView) { calls.add("leftApplication") }
    }

    /** A banner as a layout inflates it, with the DraraTixView attributes that are given. */
    private fun inflate(placementName: String?, adSize: String?, listener: Listener): DraraTixBannerView {
        // Each attribute is added only when its argument is non-null, so null leaves it out
        // entirely; this is how PLACEMENT_NAME_NOT_SET and AD_SIZE_NOT_SET are reached.
        val attrs = Robolectric.buildAttributeSet().apply {
            placementName?.let { addAttribute(R.attr.draraTixPlacementName, it) }
            adSize?.let { addAttribute(R.attr.draraTixAdSize, it) }
        }.build()
        // The listener is set before any loadAd, so no early callback is lost.
        return DraraTixBannerView(context, attrs).also { it.listener = listener }
    }

    /** A loaded banner_main banner. */
    private fun loaded(listener: Listener): DraraTixBannerView =
        inflate("banner_main", "banner", listener).also {
            it.loadAd()
            // Waits for the first callback of any kind, not for "loaded" in particular; callers
            // assert the exact list afterwards.
            waitUntil { listener.calls.isNotEmpty() }
        }

    /** The banner page's JS interface, on which a test makes the page's calls. */
    private val DraraTixBannerView.page: BrowserJsInterface
        get() = shadowOf(webView.webView).getJavascriptInterface("mraidJSInterface") as BrowserJsInterface

    /**
     * An http page on server, which the banner sends to the in-app browser instead of to another
     * app.
     */
    private val learnMore get() = server.baseUrl() + "/pages/learn_more.html"

    /** Clicks the banner and starts the in-app browser the SDK asked for. */
    private fun openBrowser(banner: DraraTixBannerView): ActivityController<DraraTixBrowserActivity> {
        // Plays the page asking to open a link; the banner then reports clicked and opened, as
        // asserted in the click test.
        banner.page.open(learnMore)
        // peek only looks, while nextStartedActivity also consumes the intent, so later peeks in
        // the same test see only newer starts.
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(context).nextStartedActivity
        // The component must be the SDK's own browser activity, not an outside app.
        assertEquals(DraraTixBrowserActivity::class.java.name, intent.component!!.className)
        // Robolectric only records the start, so the activity is built from that same intent, and
        // setup runs it through create, start and resume.
        return Robolectric.buildActivity(DraraTixBrowserActivity::class.java, intent).setup()
    }

    @Test
    fun aBannerInflatedFromXmlLoadsTheStandInsBanner() {
        initialize()
        val listener = Listener()
        val banner = loaded(listener)
        assertEquals(listOf("loaded"), listener.calls)
        assertEquals(DraraTixBannerSize.DraraTixAdSizeBanner, banner.adSize)
        // single fails unless exactly one ad request was sent.
        val request = server.requests("/sdk/ads").single().body
        assertTrue(request, request.contains("\"placement_name\":\"banner_main\""))
        // The "banner" size attribute is sent as 320 by 50.
        assertTrue(request, request.contains("\"banner_size\":{\"width\":320,\"height\":50}"))
        // The page URL may be set after onAdLoaded, so it is awaited rather than read at once.
        waitUntil { shadowOf(banner.webView.webView).lastLoadedUrl != null }
        assertEquals(server.baseUrl() + "/pages/banner.html", shadowOf(banner.webView.webView).lastLoadedUrl)
    }

    @Test
    fun eachLoadCheckAndANoFillReachTheListener() {
        val listener = Listener()
        // Runs before initialize, so it is the one that gives SDK_NOT_INITIALIZED.
        inflate("banner_main", "banner", listener).loadAd()
        initialize()
        inflate(null, "banner", listener).loadAd()
        inflate("banner_main", null, listener).loadAd()
        inflate("banner_nofill", "mediumRectangle", listener).loadAd()
        // Four calls are awaited, one per loadAd; the expected order is the order of the loadAd
        // calls, and only the last one is a no-fill from server.
        waitUntil { listener.calls.size == 4 }
        assertEquals(
            listOf("failed:SDK_NOT_INITIALIZED", "failed:PLACEMENT_NAME_NOT_SET", "failed:AD_SIZE_NOT_SET", "failed:NO_FILL"),
            listener.calls
        )
    }

    @Test
    fun aNameThatIsNoBannerPlacementFailsWithoutAnAdRequest() {
        initialize()
        val listener = Listener()
        // Neither an unknown name nor the name of a placement that is no banner passes the check.
        inflate("banner_mian", "banner", listener).loadAd()
        inflate("rewarded_web", "banner", listener).loadAd()
        // Asserted with no wait, so both failures are reported before loadAd returns.
        assertEquals(listOf("failed:INVALID_BANNER_PLACEMENT_NAME", "failed:INVALID_BANNER_PLACEMENT_NAME"), listener.calls)
        assertTrue(server.requests("/sdk/ads").isEmpty())
    }

    @Test
    fun aPageThatFailsToLoadOrAWebViewThatCrashesFailsToRenderAndReloads() {
        initialize()
        val listener = Listener()
        val banner = loaded(listener)
        // Held in a variable so the same WebView gets the error callback.
        val failing = banner.webView.webView
        @Suppress("DEPRECATION")
        shadowOf(failing).webViewClient.onReceivedError(failing, -2, "net::ERR_NAME_NOT_RESOLVED", server.baseUrl() + "/pages/banner.html")
        waitUntil { listener.calls.size == 2 }
        assertEquals("failed:AD_FAILED_TO_RENDER", listener.calls.last())
        // -1 means the WebView is no longer a child of the banner.
        assertEquals(-1, banner.indexOfChild(banner.webView))

        // The same banner can load again after a render failure; that load adds a second "loaded".
        banner.loadAd()
        waitUntil { listener.calls.size == 3 }
        // Read again after the reload instead of reusing the failing one.
        val crashing = banner.webView.webView
        // A gone render process, with no detail passed, is handled like a page error: another
        // AD_FAILED_TO_RENDER and the WebView removed.
        shadowOf(crashing).webViewClient.onRenderProcessGone(crashing, null)
        waitUntil { listener.calls.size == 4 }
        assertEquals(listOf("loaded", "failed:AD_FAILED_TO_RENDER", "loaded", "failed:AD_FAILED_TO_RENDER"), listener.calls)
        assertEquals(-1, banner.indexOfChild(banner.webView))
    }

    @Test
    fun aClickOpensTheInAppBrowserWithItsPageTitleNavigationShareAndClose() {
        initialize()
        val listener = Listener()
        val browser = openBrowser(loaded(listener))
        // Clicked comes before opened.
        assertEquals(listOf("loaded", "clicked", "opened"), listener.calls)
        val activity = browser.get()
        val webView: WebView = activity.webView!!.webView
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals(learnMore, shadowOf(webView).lastLoadedUrl)

        // The page moves on: the bar shows its title, and back but not forward.
        shadowOf(webView).pushEntryToHistory(learnMore)
        // Two history entries leave the WebView on the second, so back is possible and forward is
        // not; onPageFinished then makes the bar refresh.
        shadowOf(webView).pushEntryToHistory("$learnMore#more")
        shadowOf(webView).webViewClient.onPageFinished(webView, "$learnMore#more")
        // Back turning enabled shows that the bar has caught up with the page.
        waitUntil { activity.binding.buttons.draratixNavigateBack.isEnabled }
        assertEquals("$learnMore#more", webView.title)
        assertEquals(webView.title, activity.binding.titleBar.draratixBrowserTitle.text.toString())
        assertFalse(activity.binding.buttons.draratixNavigateForward.isEnabled)
        activity.findViewById<View>(R.id.draratix_navigate_back).performClick()
        // The clicks are checked through the shadow's invocation counters.
        waitUntil { shadowOf(webView).goBackInvocations == 1 }
        activity.findViewById<View>(R.id.draratix_navigate_forward).performClick()
        waitUntil { shadowOf(webView).goForwardInvocations == 1 }

        activity.findViewById<View>(R.id.draratix_share_sheet).performClick()
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        val share = shadowOf(context).nextStartedActivity
        // Share wraps an ACTION_SEND in a chooser, and its text is the URL the WebView is on after
        // navigating.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val sent = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("$learnMore#more", sent.getStringExtra(Intent.EXTRA_TEXT))

        activity.findViewById<View>(R.id.draratix_close_button).performClick()
        // Close finishes the activity and adds a fourth call, "closed".
        waitUntil { activity.isFinishing && listener.calls.size == 4 }
        // Pause, stop and destroy run the teardown that destroys the browser's WebView.
        browser.pause().stop().destroy()
        assertEquals("closed", listener.calls.last())
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun thePagesDialogsPermissionsAndFileChoosersAreAnsweredByTheCoreJs() {
        initialize()
        val banner = loaded(Listener())
        val activity = openBrowser(banner).get()
        val webView = activity.webView!!.webView
        val chrome = shadowOf(webView).webChromeClient
        val answers = mutableListOf<String>()
        // The core JS's configuration applies, and it lets the page navigate.
        waitUntil { !webView.settings.mediaPlaybackRequiresUserGesture }
        // false lets the WebView load the URL itself.
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request("$learnMore#next")))

        // An alert shows in the browser until OK; a banner has no window for it and answers at once.
        var confirmed = false
        // The JsResult receiver gets the result once the page is answered; OK gives true.
        chrome.onJsAlert(webView, learnMore, "Hello", JsResult { confirmed = it.result })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Hello", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { confirmed }
        // Back answers the page too.
        val bye = JsResult { }
        chrome.onJsAlert(webView, learnMore, "Bye", bye)
        // Cancelling the dialog is what Back does.
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        waitUntil { shadowOf(bye).wasCancelled() }
        val confirm = JsResult { }
        shadowOf(banner.webView.webView).webChromeClient.onJsConfirm(banner.webView.webView, learnMore, "Sure?", confirm)
        // Asserted with no wait: a banner cancels a confirm before onJsConfirm returns.
        assertTrue(shadowOf(confirm).wasCancelled())

        // The camera for the page goes through the user's answer.
        chrome.onPermissionRequest(permissionRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE, answers))
        // The page's video capture resource becomes a request for the CAMERA permission.
        waitUntil { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Robolectric only records the request, so the grant is fed back by hand.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { answers.lastOrNull() == "granted" }
        // A banner's page is denied.
        shadowOf(banner.webView.webView).webChromeClient.onPermissionRequest(permissionRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE, answers))
        waitUntil { answers.lastOrNull() == "denied" }

        // The file chooser takes a picture with the camera.
        var chosen: Array<Uri>? = null
        assertTrue(chrome.onShowFileChooser(webView, ValueCallback { chosen = it }, fileChooserParams()))
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // A 4 by 4 bitmap under "data" plays the camera app's result.
        val picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("data", picture))
        waitUntil { chosen != null }
        // The picture reaches the page as exactly one file: URI.
        assertEquals("file", chosen!!.single().scheme)
    }

    @Test
    fun aCalendarEventOrAnAppLinkOfTheAdStartsItsApp() {
        initialize()
        val listener = Listener()
        val banner = loaded(listener)
        banner.page.createCalendarEvent(
            """{"description":"Launch party","summary":"Come along","location":"Main hall",""" +
                """"start":"2030-05-01T18:00:00Z","end":"2030-05-01T20:00:00Z","transparency":"transparent",""" +
                """"recurrence":{"frequency":"weekly","daysInWeek":[1,3]}}"""
        )
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals("vnd.android.cursor.item/event", intent.type)
        assertEquals("Launch party", intent.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("Come along", intent.getStringExtra(CalendarContract.Events.DESCRIPTION))
        assertEquals("Main hall", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        // The end is 7,200,000 ms after the begin, the two hours between start and end.
        assertEquals(1903888800000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(1903896000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        // "transparent" becomes AVAILABILITY_FREE.
        assertEquals(CalendarContract.Events.AVAILABILITY_FREE, intent.getIntExtra(CalendarContract.Events.AVAILABILITY, -1))
        // weekly becomes FREQ=WEEKLY, and days 1 and 3 become MO and WE.
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE;", intent.getStringExtra(CalendarContract.Events.RRULE))
        // A calendar event counts as a click but not as leaving the app.
        assertEquals(listOf("loaded", "clicked"), listener.calls)

        banner.page.open("market://details?id=com.example.game")
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(context).nextStartedActivity.data)
        // A market link adds both clicked and leftApplication.
        assertEquals(listOf("loaded", "clicked", "clicked", "leftApplication"), listener.calls)

        // An intent link opens only what a browser may; one that can't be parsed opens nothing.
        banner.page.open("intent://open#Intent;scheme=game;component=com.example.game/.Admin;end")
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        val link = shadowOf(context).nextStartedActivity
        // Only the scheme and path are kept from the intent link; its component is dropped and
        // CATEGORY_BROWSABLE is added.
        assertEquals(Uri.parse("game://open"), link.data)
        assertNull(link.component)
        assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE))
        banner.page.open("intent://open#Intent;scheme=game")
        banner.page.open("market://details?id=com.example.other")
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        // Because the link with no end starts nothing, the next start seen is the market link.
        assertEquals(Uri.parse("market://details?id=com.example.other"), shadowOf(context).nextStartedActivity.data)
    }

    @Test
    fun destroyReleasesTheBannersWebView() {
        initialize()
        val banner = loaded(Listener())
        val webView = banner.webView.webView
        val jsEngine = DefaultConfig.DEFAULT.core!!.applicationModule.jsEngine
        val viewModels = "Object.keys(HYPRViewModels.models).length"
        // Two view models exist in the JS engine while this banner is loaded.
        assertEquals(2, (jsEngine.runScriptSync(viewModels) as Number).toInt())
        // Taken off the screen, it no longer follows that window's layout.
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        screen.setContentView(banner)
        (banner.parent as ViewGroup).removeView(banner)
        banner.visibility = View.GONE
        screen.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        // The tag still holds VISIBLE although the banner is GONE, so the layout pass did not
        // reach the detached banner.
        assertEquals(View.VISIBLE, banner.tag)
        banner.destroy()
        // destroy removes the view models; their count is awaited as it drops to 0.
        waitUntil { (jsEngine.runScriptSync(viewModels) as Number).toInt() == 0 }
        assertTrue(shadowOf(webView).wasDestroyCalled())
        // Destroying also loads about:blank into the WebView and removes its JS interface.
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        assertNull(shadowOf(webView).getJavascriptInterface("mraidJSInterface"))
    }

    /**
     * A main-frame GET with a user gesture, used to ask whether the browser lets a navigation
     * through.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Records grant or deny into answers, so a test can wait on the last answer.
     */
    private fun permissionRequest(resource: String, answers: MutableList<String>) = object : PermissionRequest() {
        override fun getOrigin() = Uri.parse(learnMore)
        override fun getResources() = arrayOf(resource)
        override fun grant(resources: Array<out String>?) { answers.add("granted") }
        override fun deny() { answers.add("denied") }
    }

    /**
     * With capture enabled and images accepted, the browser starts ACTION_IMAGE_CAPTURE rather
     * than the GET_CONTENT intent from createIntent.
     */
    private fun fileChooserParams() = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = true
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }
}

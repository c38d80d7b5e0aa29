package bridge.event

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.URLUtil
import androidx.core.net.toUri
import app.ads.core.PictureDownloader
import app.ads.core.saveImageFile
import app.ads.core.startIntentUrl
import calendar.CalendarEvents
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Carries out what an ad asks for outside its web view: opens the in-app browser, the platform
 * browser, another application or the share sheet, adds a calendar event and saves a picture.
 * Its [overlayListener] hears when the in-app browser is presented and when the user leaves the
 * application.
 *
 * @param context the context everything is started from; the browser activity gives none and sets
 * itself as [view] instead
 */
class BrowserDelegate(context: Context? = null) {

    /**
     * The in-app browser activity this delegate works for, if any.
     */
    var view: Activity? = null

    /**
     * The context everything is started from: the one given at construction, else [view].
     */
    var overlayContext: Context? = context
        get() = field ?: view

    var overlayListener: OverlayListener? = null

    /**
     * Whether the in-app browser is shown.
     */
    var isOverlayPresented: Boolean = false

    /**
     * Starts [DraraTixBrowserActivity] for the base ad [baseAdId] of [placementName].
     */
    fun showDraraTixBrowser(placementName: String, baseAdId: String) {
        val context = overlayContext ?: return
        val intent = Intent(context, DraraTixBrowserActivity::class.java)
            .putExtra("placementName", placementName)
            .putExtra("baseAdId", baseAdId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        isOverlayPresented = true
        overlayListener?.onDraraTixBrowserPresented()
    }

    /**
     * Opens [url] in the device's browser.
     */
    fun showPlatformBrowser(url: String) {
        val context = overlayContext ?: return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            overlayListener?.onOutsideAppPresented()
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.e("No browser to open $url")
        }
    }

    /**
     * Opens [url] (an intent, app or web URL) in the application that handles it.
     */
    fun openOutsideApplication(url: String) {
        val context = overlayContext ?: return
        if (startIntentUrl(context, url)) {
            overlayListener?.onOutsideAppPresented()
        }
    }

    /**
     * Offers [data] as text to the applications that share it.
     */
    fun openShareSheet(data: String) {
        val context = overlayContext ?: return
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, data)
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Opens the calendar with the event that the JSON [data] describes.
     */
    fun createCalendarEvent(data: String) {
        val context = overlayContext ?: return
        CalendarEvents().addToCalendar(data, context)
    }

    /**
     * Saves the picture at [url] to the device's pictures: a file URL is copied, any other URL is
     * downloaded.
     */
    suspend fun savePhoto(url: String) {
        val context = overlayContext ?: return
        if (URLUtil.isFileUrl(url)) {
            saveImageFile(url.toUri().path ?: url, context)
        } else {
            PictureDownloader().loadFile(url, context)
        }
    }
}

/*
 * Hosts an in-app browser screen. It binds the header, footer and root views by hand, reads the
 * placement name and base ad id from the launching intent, and gets a presenter and a web view
 * container from the SDK's view-model factory. The web view is inserted between the header and the
 * footer. The presenter drives the screen through the BrowserView setters and receives button
 * clicks, back presses, permission results and lifecycle events. The BrowserCallbacks methods
 * forward to a BrowserDelegate, while image capture and activity results go to an ActivityBinder.
 */
package com.draratix.android.sdk.overlay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog
import app.core.DefaultConfig as SdkInternal
import ui.binding.ImageButtonsBinding
import ui.binding.MainViewBinding
import ui.binding.TitleBarBinding
import inappbrowser.ActivityBinder
import bridge.event.ActivityResultHandler
import bridge.event.BrowserCallbacks
import bridge.event.BrowserDelegate
import bridge.event.BrowserPresenter
import bridge.event.BrowserView
import kotlinx.coroutines.launch
import app.presentation.AdController
import app.webview.WebViewContainer as BrowserWebView

/**
 * Activity that hosts the in-app browser web view.
 */
class DraraTixBrowserActivity : AppCompatActivity(), BrowserView, BrowserCallbacks,
    ActivityResultHandler {
    /**
     * The delegate gets this activity as its view during onCreate, and every BrowserCallbacks
     * override below simply forwards to it.
     */
    val browser = BrowserDelegate()
    /**
     * Handles both the start of image capture and the results that come back from it.
     */
    val activityBinder = ActivityBinder()
    lateinit var binding: MainViewBinding

    /**
     * Stays null until onCreate assigns it and is set back to null in onDestroy; callers use safe
     * calls, so calls made outside that window are skipped.
     */
    var presenter: BrowserPresenter? = null
    /**
     * Set from the required "placementName" intent extra in onCreate; if that extra is missing,
     * the !! there throws.
     */
    lateinit var placementName: String
    lateinit var baseAdId: String
    /**
     * Created only when the presenter reports a non-null adId, and destroyed and cleared in
     * onDestroy.
     */
    var webView: BrowserWebView? = null

    override fun createCalendarEvent(data: String) {
        browser.createCalendarEvent(data)
    }

    override fun openOutsideApplication(url: String) {
        browser.openOutsideApplication(url)
    }

    override fun openShareSheet(data: String) {
        browser.openShareSheet(data)
    }

    override fun showDraraTixBrowser(placementName: String, baseAdId: String) {
        browser.showDraraTixBrowser(placementName, baseAdId)
    }

    override fun showPlatformBrowser(url: String) {
        browser.showPlatformBrowser(url)
    }

    /**
     * Only records the flag on the delegate; this activity does nothing else with it.
     */
    override fun setOverlayPresented(presented: Boolean) {
        browser.isOverlayPresented = presented
    }

    override suspend fun savePhoto(url: String) {
        browser.savePhoto(url)
    }

    /**
     * The browser was closed: tells the listener and finishes.
     */
    override fun draraTixBrowserClosed() {
        // The listener is told before finish(); if no listener is set, the activity just finishes.
        browser.overlayListener?.onDraraTixBrowserClosed()
        finish()
    }

    override fun startImageCapture(activity: Activity) {
        activityBinder.startImageCapture(activity)
    }

    override suspend fun handleActivityResult(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        adController: AdController
    ) {
        activityBinder.onActivityResult(context, requestCode, resultCode, data, adController)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Builds the exception that names the missing resource; each lookup below throws it, so
        // any absent child view stops onCreate.
        fun missingView(parent: View, id: Int) =
            NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        // Binds the browser layout together with its footer and header views.
        val rootView = layoutInflater.inflate(R.layout.draratix_browser, null, false)
        val footerView = ViewBindings.findChildViewById<View>(rootView, R.id.draratix_browser_footer)
            ?: throw missingView(rootView, R.id.draratix_browser_footer)
        val navigateBack = ViewBindings.findChildViewById<ImageButton>(footerView, R.id.draratix_navigate_back)
            ?: throw missingView(footerView, R.id.draratix_navigate_back)
        val navigateForward = ViewBindings.findChildViewById<ImageButton>(footerView, R.id.draratix_navigate_forward)
            ?: throw missingView(footerView, R.id.draratix_navigate_forward)
        // The casts here and on the header and root views throw if those layouts are not
        // ConstraintLayouts.
        val buttons = ImageButtonsBinding(footerView as ConstraintLayout, navigateBack, navigateForward)
        val headerView = ViewBindings.findChildViewById<View>(rootView, R.id.draratix_browser_header)
            ?: throw missingView(rootView, R.id.draratix_browser_header)
        val browserTitle = ViewBindings.findChildViewById<TextView>(headerView, R.id.draratix_browser_title)
            ?: throw missingView(headerView, R.id.draratix_browser_title)
        val closeButton = ViewBindings.findChildViewById<ImageButton>(headerView, R.id.draratix_close_button)
            ?: throw missingView(headerView, R.id.draratix_close_button)
        val shareSheet = ViewBindings.findChildViewById<ImageButton>(headerView, R.id.draratix_share_sheet)
            ?: throw missingView(headerView, R.id.draratix_share_sheet)
        val titleBar = TitleBarBinding(headerView as ConstraintLayout, browserTitle, closeButton, shareSheet)
        val layout = rootView as ConstraintLayout
        // The same root layout fills both the root slot and the layout slot of the binding.
        binding = MainViewBinding(layout, buttons, titleBar, layout)
        setContentView(binding.root)

        // Registered before the presenter is created, so delegate calls made during setup already
        // reach this activity.
        browser.view = this

        // Both extras are required; a missing one makes !! throw.
        intent?.let {
            placementName = it.getStringExtra("placementName")!!
            baseAdId = it.getStringExtra("baseAdId")!!
        }

        // If any link in this chain is null, no presenter exists, no web view is added, and the
        // screen shows only the header and footer.
        val activityViewModel =
            SdkInternal.controller?.applicationModule?.viewModelFactory?.createBrowserPresenter(
                this,
                placementName,
                baseAdId
            )
        activityViewModel?.let {
            val adId = it.adId
            if (adId == null) {
                DraraTixLog.e("Unable to bind browser view model.")
                finish()
            } else {
                // The container is requested for this placement and the presenter's adId, not the
                // baseAdId from the intent.
                webView =
                    SdkInternal.controller?.applicationModule?.viewModelFactory?.createWebViewModel(
                        applicationContext,
                        placementName,
                        adId
                    )

                // Tells the factory to remove its web view model for this adId, passing false,
                // once this activity holds the reference it will destroy itself.
                SdkInternal.controller?.applicationModule?.viewModelFactory?.removeWebViewModel(
                    adId,
                    false
                )

                // A fixed id is needed so the ConstraintSet below can refer to the web view.
                webView?.id = R.id.draratix_webview

                // Added before clone() so the copied set already contains the web view.
                binding.root.addView(webView)
                val set = ConstraintSet()
                set.clone(binding.root)
                // A size of 0 means match constraints: the width spans the root from start to end,
                // and the height fills the gap from the header's bottom to the footer's top.
                set.constrainHeight(R.id.draratix_webview, 0)
                set.constrainWidth(R.id.draratix_webview, 0)
                set.connect(
                    R.id.draratix_webview,
                    ConstraintSet.START,
                    R.id.draratix_browser_layout,
                    ConstraintSet.START
                )
                set.connect(
                    R.id.draratix_webview,
                    ConstraintSet.END,
                    R.id.draratix_browser_layout,
                    ConstraintSet.END
                )
                set.connect(
                    R.id.draratix_webview,
                    ConstraintSet.BOTTOM,
                    R.id.draratix_browser_footer,
                    ConstraintSet.TOP
                )
                set.connect(
                    R.id.draratix_webview,
                    ConstraintSet.TOP,
                    R.id.draratix_browser_header,
                    ConstraintSet.BOTTOM
                )
                set.applyTo(binding.root)

                // The presenter receives this activity and starts loading only after the web view
                // is laid out.
                it.setContext(this)
                it.showLoading()
                webView?.containingActivity = this
            }
        }
        // Assigned whether or not setup succeeded, and the factory's presenter entry for baseAdId
        // is removed in either case.
        presenter = activityViewModel
        SdkInternal.controller?.applicationModule?.viewModelFactory?.removeBrowserPresenter(baseAdId)
    }

    override fun setCloseEnabled(enabled: Boolean) {
        // These setters rely on binding, which onCreate initializes before any presenter exists to
        // call them.
        binding.titleBar.draratixCloseButton.isEnabled = enabled
    }

    override fun setBackEnabled(enabled: Boolean) {
        binding.buttons.draratixNavigateBack.isEnabled = enabled
    }

    override fun setForwardEnabled(enabled: Boolean) {
        binding.buttons.draratixNavigateForward.isEnabled = enabled
    }

    override fun setTitleText(title: String) {
        binding.titleBar.draratixBrowserTitle.text = title
    }

    /**
     * Handle the back button being pressed.
     */
    override fun onBackPressed() {
        // super is not called, so the system's default back handling never runs; with no
        // presenter, pressing back does nothing.
        presenter?.onBackPressed()
    }

    /**
     * Finishes the activity.
     */
    override fun showError() {
        finish()
    }

    override fun captureImage() {
        activityBinder.startImageCapture(this)
    }

    /**
     * Forwards the navigate back click to the presenter.
     */
    fun onNavigateBackClicked(view: View) {
        presenter?.onNavigateBackClicked()
    }

    /**
     * Forwards the navigate forward click to the presenter.
     */
    fun onNavigateForwardClicked(view: View) {
        presenter?.onNavigateForwardClicked()
    }

    /**
     * Forwards the share sheet click to the presenter.
     */
    fun onShareSheetClicked(view: View) {
        presenter?.onShareSheetClicked()
    }

    /**
     * Forwards the close click to the presenter unless the activity is already finishing.
     */
    fun onCloseClicked(view: View) {
        // Keeps repeated close taps, made after finish() has started, from reaching the presenter
        // again.
        if (isFinishing) {
            DraraTixLog.d("Activity already finishing.  Ignoring close click.")
            return
        }
        presenter?.onCloseClicked()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs in lifecycleScope because the binder's result handler is a suspend function.
        lifecycleScope.launch {
            // The presenter must be non-null and implement AdController; otherwise
            // this cast throws inside the coroutine.
            activityBinder.onActivityResult(
                this@DraraTixBrowserActivity,
                requestCode,
                resultCode,
                data,
                presenter as AdController
            )
        }
    }

    override fun requestPermission(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        // Like every lifecycle hook below, this reports the event to the presenter before calling
        // super.
        presenter?.onLifecycleEvent("onCreate")
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onStart() {
        presenter?.onLifecycleEvent("onStart")
        super.onStart()
    }

    override fun onResume() {
        presenter?.onLifecycleEvent("onResume")
        super.onResume()
    }

    override fun onPause() {
        presenter?.onLifecycleEvent("onPause")
        super.onPause()
    }

    override fun onStop() {
        presenter?.onLifecycleEvent("onStop")
        super.onStop()
    }

    override fun onDestroy() {
        // The presenter hears onDestroy before its teardown, and both references are cleared so no
        // later call reaches them.
        presenter?.onLifecycleEvent("onDestroy")
        presenter?.onDestroy()
        presenter = null
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first entry is checked: an empty result array, as delivered when the request is
        // interrupted, counts as denied.
        presenter?.onPermissionResult(
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED,
            requestCode
        )
    }
}

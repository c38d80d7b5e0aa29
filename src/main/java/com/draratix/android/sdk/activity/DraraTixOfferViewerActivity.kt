/*
 * Hosts a full-screen ad by getting a DraraTixBaseViewController from a static factory and passing
 * it Activity lifecycle, back, permission, activity-result and configuration callbacks. The
 * activity is also the controller's listener and applies the orientation it asks for. Payout
 * state, thank-you URL, recovery value and viewing id are saved in onSaveInstanceState. On the
 * next onCreate, that bundle goes to restoreSavedState in place of onCreated. Immersive
 * full-screen flags are set on create and set again whenever focus returns, and the controller is
 * dropped in onDestroy.
 */
package com.draratix.android.sdk.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import app.actions.ActivityFactories
import app.actions.ActivityResultCoroutine
import app.actions.ContainerVisibleLambda
import ad.model.Orientation
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.launch

/**
 * Activity responsible for showing ads regardless of format/orientation.
 */
internal class DraraTixOfferViewerActivity : AppCompatActivity(),
    DraraTixBaseViewController.ViewControllerListener {

    /**
     * Null when no controller could be built or after onDestroy; every callback uses a safe call,
     * so each one then does nothing.
     */
    private var controller: DraraTixBaseViewController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DraraTixLog.d("onCreate")
        // Zero resource ids turn off the transition animation when the activity opens.
        overridePendingTransition(0, 0)

        // Without the factory no controller can be built, so the activity closes before changing
        // the window.
        if (ActivityFactories.offerViewerFactory == null) {
            DraraTixLog.w("Cancelling ad. Cannot recreate DraraTixOfferViewerActivity.")
            finish()
            return
        }
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // The activity is passed twice, first as the host and then as the listener that receives
        // setOrientation.
        val controller = ActivityFactories.offerViewerFactory?.create(this, savedInstanceState, this)

        if (controller != null) {
            controller.logLifecycleEvent("onCreate")
            // The layout must exist before restoreSavedState or onCreated run, since in the
            // full-screen controller those load content into the web view.
            controller.createRootLayout()
            // Lock the orientation to the one the ad allows
            controller.apply {
                threadAssert.runningOnMainThread()
                // Any other orientation value leaves the requested orientation as it is.
                when (baseAd.allowedOrientation) {
                    Orientation.PORTRAIT ->
                        listener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    Orientation.LANDSCAPE -> {
                        listener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    }
                    else -> {}
                }
            }

            // Exactly one of these runs: restore when there is a bundle, onCreated on a fresh
            // start.
            savedInstanceState?.let {
                controller.restoreSavedState(it)
            } ?: run {
                controller.onCreated()
            }

            // Lifecycle observers added now are brought up to the current state, so they still
            // receive the create event.
            lifecycle.addObserver(controller)
            lifecycle.addObserver(controller.powerSaveMode)
            this.controller = controller
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        controller?.apply {
            // These four values are what a recreated controller needs to decide whether to reload
            // or to exit.
            outState.putBoolean("payout_complete", isPayoutComplete)
            outState.putString("thank_you_url", thankYouUrl)
            outState.putString("recovery_param", recoveryParam)
            outState.putString("viewing_id", viewingId)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        DraraTixLog.d("onStart")
        controller?.apply {
            logLifecycleEvent("onStart")
            // The network listener is only attached while payout is incomplete, but onStop removes
            // it in every case.
            if (!isPayoutComplete) {
                networkConnectionMonitor.addListener(this)
            }
            // Added here and removed in onStop, so it is registered only while the activity is
            // started.
            rootLayout.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        DraraTixLog.d("onResume")
        controller?.resumeAd()
    }

    override fun onPause() {
        DraraTixLog.d("onPause")
        super.onPause()
        controller?.pauseAd()
        // isFinishing shows the activity is closing for good and not just going into the
        // background.
        if (isFinishing) {
            controller?.handleAdCompletion()
        }
    }

    override fun onStop() {
        DraraTixLog.d("onStop")
        controller?.apply {
            logLifecycleEvent("onStop")

            // Started on the controller as a coroutine, so onStop continues without waiting for
            // it.
            launch { ContainerVisibleLambda(this@apply)() }


            networkConnectionMonitor.removeListener(this)

            rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)


            // Handle any ad completion
            if (finishRequested) {
                handleAdCompletion()
            }
        }
        super.onStop()
    }

    override fun onDestroy() {
        DraraTixLog.d("onDestroy")
        controller?.destroyAd()
        // Cleared after destroyAd, so any callbacks that arrive later do nothing.
        controller = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // super is not called, so the back key does not close the activity itself; the controller
        // decides.
        controller?.onBackPressed()
    }

    @SuppressLint("InlinedApi")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The flags are set again each time the window gets focus back, for example after a dialog
        // or the system bars have been shown.
        if (hasFocus) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result counts, and an empty array, as from a cancelled request, counts as
        // denied.
        val isGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        controller?.onPermissionResult(isGranted, requestCode)
    }

    override fun setOrientation(orientation: Int) {
        requestedOrientation = orientation
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        controller?.apply {
            // The result is handled in a coroutine on the controller, and super runs without
            // waiting for it.
            launch { ActivityResultCoroutine(requestCode, resultCode, data) }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The controller is told about the change before the base class processes it.
        controller?.onConfigChanged(newConfig)
        super.onConfigurationChanged(newConfig)
    }
}

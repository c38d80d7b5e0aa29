/*
 * Tracks whether the device is in power save mode and forwards that state to a stored webview as a
 * "hyprDevicePowerState" window event. Construction reads the current mode in a coroutine and
 * registers for ACTION_POWER_SAVE_MODE_CHANGED broadcasts. onReceive rereads the mode and re-sends
 * it through dispatchPowerState once a webview has been stored. The enabled flag, set by register
 * and cleared by dispose, gates sending, and removeWebview drops the stored webview on ON_DESTROY.
 */
package com.draratix.android.sdk.powersavemode

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.powersave.AdLifecycleObserver
import app.webview.StringReceiver
import com.draratix.android.sdk.utility.DraraTixLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class DefaultPowerSaveModeListener(
    private val context: Context,
    private val powerManager: PowerManager,
    scope: CoroutineScope
) : BroadcastReceiver(), AdLifecycleObserver, CoroutineScope {

    /**
     * Coroutines launched here run in the given scope's context, with this name added.
     */
    override val coroutineContext: CoroutineContext =
        scope.coroutineContext + CoroutineName("DefaultPowerSaveModeListener")

    /**
     * While false, dispatchPowerState neither sends nor stores a webview.
     */
    private var enabled = false


    private var webView: StringReceiver? = null

    private var powerSaveMode = false

    /**
     * Stays false until the init coroutine has read the current mode; after that it mirrors the
     * last value read.
     */
    override fun isReady(): Boolean {
        return powerSaveMode
    }

    /**
     * Declared above init so that it is already initialized when register uses it there.
     */
    private val intentFilter = IntentFilter().apply {
        addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
    }

    init {
        launch {
            powerSaveMode = powerManager.isPowerSaveMode
            DraraTixLog.d("isPowerSaveMode set to $powerSaveMode")
        }
        register()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        DraraTixLog.d("android.os.action.POWER_SAVE_MODE_CHANGED event received")
        launch {
            powerSaveMode = powerManager.isPowerSaveMode
            DraraTixLog.d("isPowerSaveMode set to $powerSaveMode")
            // Only re-sends once dispatchPowerState has stored a webview; before that, or after
            // removeWebview, the change is only recorded.
            webView?.let { dispatchPowerState(it) }
        }
    }

    override fun dispatchPowerState(webview: StringReceiver) {
        launch {
            if(enabled) {
                DraraTixLog.d("sending hyprDevicePowerState event...")
                // Kept so that later broadcasts re-send to the last webview passed in while
                // enabled.
                webView = webview
                val message = if(powerSaveMode) "low_power_mode_on" else "low_power_mode_off"
                // Only the window event runs on the main thread; the mode check and message choice
                // stay on the scope's dispatcher.
                withContext(Dispatchers.Main) {
                    webview.dispatchWindowEvent("hyprDevicePowerState", message)
                }
            }
        }
    }

    /**
     * enables receiving broadcasts
     */
    fun register() {
        DraraTixLog.d("Enabling PowerSaveModeListener $this")
        // Set before registering, so sending is enabled even if registration throws.
        this.enabled = true
        try {
            context.registerReceiver(this, intentFilter)
        } catch (e: IllegalArgumentException) {
            //Receiver is already registered
            DraraTixLog.e("Receiver $this is already registered!")
        }
    }

    /*
    * remove webview reference on destroy
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun removeWebview() {
        webView = null
    }

    override fun dispose() {
        DraraTixLog.d("Disabling PowerSaveModeListener $this")
        this.enabled = false
        try {
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            //Receiver not registered
            DraraTixLog.e("Receiver $this cannot be unregistered!")
        }
    }
}

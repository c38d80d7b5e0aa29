/*
 * Watches whether the device is connected and tells each registered listener of every change. The
 * base class holds the listeners and hands each report to them. Below Android N a subclass listens
 * to the connectivity broadcast; from N on, another follows the default network. Each subclass
 * registers with the platform in its constructor, so monitoring starts when it is created and
 * lasts until stopMonitoring unregisters it.
 */
package network

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Tells its listeners whether the device is connected, each time that changes.
 */
internal abstract class ConnectivityMonitor(context: Context) : ListenerRegistry {
    protected val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * The set ignores a listener that is added twice. notifyListeners walks a snapshot of it, so a
     * listener may add or remove listeners from inside a callback.
     */
    private val listeners = CopyOnWriteArraySet<BooleanCallback>()

    override fun addListener(listener: BooleanCallback) {
        listeners.add(listener)
    }

    override fun removeListener(listener: BooleanCallback) {
        listeners.remove(listener)
    }

    protected fun notifyListeners(connected: Boolean) {
        listeners.forEach { it.onConnectivityChanged(connected) }
    }
}

/** Below Android N the connectivity broadcast tells of each change. */
internal class PreNougatConnectivityCallback(private val context: Context) : ConnectivityMonitor(context) {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reports false when there is no active network, because the null info makes the
            // comparison false.
            @Suppress("DEPRECATION")
            notifyListeners(connectivityManager.activeNetworkInfo?.isConnected == true)
        }
    }

    init {
        @Suppress("DEPRECATION")
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun stopMonitoring() {
        context.unregisterReceiver(receiver)
    }
}

@RequiresApi(Build.VERSION_CODES.N)
@SuppressLint("MissingPermission")
internal class NougatConnectivityCallback(context: Context) : ConnectivityMonitor(context) {
    private val callback = object : ConnectivityManager.NetworkCallback() {
        // Calls onConnectivityChanged with true when a default network becomes available and with
        // false when it is lost.
        override fun onAvailable(network: Network) = notifyListeners(true)

        override fun onLost(network: Network) = notifyListeners(false)
    }

    init {
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    override fun stopMonitoring() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}

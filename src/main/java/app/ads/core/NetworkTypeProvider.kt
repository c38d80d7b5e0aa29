/*
 * Reports the current connection type as a short label, or "Undetermined" when none applies, and
 * logs the result. On API 23 and above it reads the capabilities of the active network; older
 * releases fall back to the deprecated NetworkInfo type. Cellular links report "roaming" when the
 * telephony service says so, and otherwise the subtype name from the deprecated active network
 * info.
 */
package app.ads.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_LOWPAN
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.NetworkCapabilities.TRANSPORT_WIFI_AWARE
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Provides information about the current connection type.
 */
internal class NetworkTypeProvider constructor(private val context: Context) : Identifiable {

    override fun getValue(): String {
        val retVal = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                @Suppress("DEPRECATION")
                ContextCompat.getSystemService<ConnectivityManager>(context, ConnectivityManager::class.java).let {
                    // A null ConnectivityManager or no active network leaves activeNetwork null,
                    // which falls through to null and thus "Undetermined".
                    val activeNetwork = it?.getNetworkCapabilities(it.activeNetwork)
                    when {
                        // Only networks that both offer internet and are validated get a label; a
                        // connected network that has not passed validation yields null.
                        activeNetwork?.hasCapability(
                            NET_CAPABILITY_INTERNET
                        ) == true && activeNetwork.hasCapability(
                            NET_CAPABILITY_VALIDATED
                        ) -> {
                            // Transports are tested in this order and the first match wins, so a
                            // network with both Wi-Fi and VPN transports reports "WIFI", not
                            // "VPN".
                            when {
                                activeNetwork.hasTransport(TRANSPORT_WIFI) -> "WIFI"
                                activeNetwork.hasTransport(TRANSPORT_CELLULAR) -> {
                                    when {
                                        ContextCompat.getSystemService<TelephonyManager>(context, TelephonyManager::class.java)
                                            ?.isNetworkRoaming == true -> "roaming"
                                        else -> it?.activeNetworkInfo?.subtypeName
                                    }
                                }
                                activeNetwork.hasTransport(TRANSPORT_BLUETOOTH) -> "Bluetooth"
                                activeNetwork.hasTransport(TRANSPORT_ETHERNET) -> "Ethernet"
                                activeNetwork.hasTransport(TRANSPORT_VPN) -> "VPN"
                                activeNetwork.hasTransport(TRANSPORT_WIFI_AWARE) -> "Wifi Aware"
                                activeNetwork.hasTransport(TRANSPORT_LOWPAN) -> "Lowpan"
                                else -> null
                            }
                        }
                        else -> null
                    }
                }
            }
            else -> {
                @Suppress("DEPRECATION")
                ContextCompat.getSystemService<ConnectivityManager>(context, ConnectivityManager::class.java).let {
                    val networkInfo = it?.activeNetworkInfo
                    val isConnected = networkInfo?.isConnected ?: false
                    val isWifi = networkInfo?.type == ConnectivityManager.TYPE_WIFI
                    val isMobile = networkInfo?.type == ConnectivityManager.TYPE_MOBILE

                    when {
                        // Before API 23 only Wi-Fi and mobile types are labelled; any other
                        // connected type, such as Ethernet, gives null.
                        isConnected -> when {
                            isWifi -> "WIFI"
                            isMobile -> {
                                when {
                                    ContextCompat.getSystemService<TelephonyManager>(context, TelephonyManager::class.java)
                                        ?.isNetworkRoaming == true -> "roaming"
                                    else -> networkInfo?.subtypeName
                                }
                            }
                            else -> null
                        }
                        else -> null
                    }
                }
            }
        }

        // Every null outcome from either branch becomes "Undetermined", so callers always get a
        // non-null string.
        return (retVal ?: "Undetermined").also { DraraTixLog.d("Connection Type:$it") }
    }
}

/*
 * Picks the connectivity callback by API level: devices below Android N get the pre-Nougat
 * variant, all others the Nougat one.
 */
package network

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

@SuppressLint("NewApi")
internal fun createConnectivityCallback(context: Context): ListenerRegistry = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
    PreNougatConnectivityCallback(context)
} else {
    NougatConnectivityCallback(context)
}

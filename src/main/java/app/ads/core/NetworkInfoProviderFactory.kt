/*
 * Supplies the Identifiable used for network info, backed by NetworkTypeProvider.
 */
package app.ads.core

import android.content.Context

internal fun createNetworkInfoProvider(context: Context): Identifiable {
    return NetworkTypeProvider(context)
}

package com.draratix.android.sdk.placement

import androidx.annotation.Keep

/**
 * A placement of the publisher's app, as the init answer names it. Its listener hears whether an
 * ad is available and how a shown ad goes.
 */
@Keep
interface Placement {
    val name: String
    val type: PlacementType
    var listener: PlacementListener?

    /** Asks the ad server for an ad; the listener hears onAdAvailable or onAdNotAvailable. */
    fun loadAd()

    /** Loads the ad that a bid response carries. */
    fun loadAd(bidResponse: String)

    fun isAdAvailable(): Boolean

    fun showAd()
}

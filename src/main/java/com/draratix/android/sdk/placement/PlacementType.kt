package com.draratix.android.sdk.placement

import androidx.annotation.Keep

/**
 * Empty companion gives a receiver for extension functions on PlacementType.
 */
@Keep
enum class PlacementType {
    /**
     * Rewarded ad.
     */
    REWARDED,

    /**
     * Full-screen interstitial ad.
     */
    INTERSTITIAL,

    /**
     * Banner ad.
     */
    BANNER,

    /**
     * Represents an invalid type
     */
    INVALID;
    companion object
}

package com.draratix.android.sdk.placement

import androidx.annotation.Keep
import com.draratix.android.sdk.core.DraraTixErrors

@Keep
interface PlacementListener {
    fun onAdAvailable(placement: Placement)

    fun onAdNotAvailable(placement: Placement)

    /** The loaded ad has expired and can no longer be shown. */
    fun onAdExpired(placement: Placement)

    /** The loaded ad was dropped, so none is available until the next load. */
    fun onAdCleared(placement: Placement)

    fun onAdStarted(placement: Placement)

    fun onAdClosed(placement: Placement, finished: Boolean)

    fun onAdDisplayError(placement: Placement, error: DraraTixErrors)
}

/**
 * The listener of a rewarded placement, which also hears the reward of a finished ad.
 */
@Keep
interface RewardedPlacementListener : PlacementListener {
    fun onAdRewarded(placement: Placement, rewardText: String, rewardAmount: Int)
}

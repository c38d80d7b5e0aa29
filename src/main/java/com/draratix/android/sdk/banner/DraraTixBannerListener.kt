package com.draratix.android.sdk.banner

import androidx.annotation.Keep
import com.draratix.android.sdk.core.DraraTixErrors

/**
 * Hears what happens to the ad of a [DraraTixBannerView].
 */
@Keep
interface DraraTixBannerListener {

    /** The banner's ad was loaded and is shown. */
    fun onAdLoaded(ad: DraraTixBannerView)

    /** The banner's ad could not be loaded, for the given [error]. */
    fun onAdFailedToLoad(ad: DraraTixBannerView, error: DraraTixErrors)

    /** The user tapped the ad. */
    fun onAdClicked(ad: DraraTixBannerView)

    /** The ad opened the in-app browser. */
    fun onAdOpened(ad: DraraTixBannerView)

    /** The in-app browser that the ad opened was closed. */
    fun onAdClosed(ad: DraraTixBannerView)

    /** The ad sent the user to another application. */
    fun onAdLeftApplication(ad: DraraTixBannerView)
}

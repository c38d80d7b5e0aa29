package com.draratix.android.sdk.banner

import android.content.Context
import androidx.annotation.Keep
import bridge.event.OverlayListener

/**
 * A banner ad: the placement and size it shows, and the in-app browser (overlay) its clicks may
 * open.
 */
@Keep
interface DraraTixBannerAd {

    /** Hears the banner's load results and clicks. */
    var listener: DraraTixBannerListener?

    /** The banner placement to load. */
    var placementName: String

    /** The size to load; null until set. */
    var adSize: DraraTixBannerSize?

    /** Whether the in-app browser opened by the ad is shown. */
    var isOverlayPresented: Boolean

    /** The context the in-app browser, other apps and the share sheet are started from. */
    var overlayContext: Context?

    /** Hears when the in-app browser opens or closes and when the user leaves the app. */
    var overlayListener: OverlayListener?

    /** Loads an ad for [placementName] in [adSize]. */
    fun loadAd()

    /** Releases the banner's ad and web view. */
    fun destroy()
}

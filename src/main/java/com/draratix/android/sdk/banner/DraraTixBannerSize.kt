package com.draratix.android.sdk.banner

import androidx.annotation.Keep

/**
 * The size of a banner ad, in dp.
 */
@Keep
sealed class DraraTixBannerSize(val width: Int, val height: Int) {

    /** 300 x 50 */
    object DraraTixAdSizeShort : DraraTixBannerSize(300, 50)

    /** 320 x 50 */
    object DraraTixAdSizeBanner : DraraTixBannerSize(320, 50)

    /** 300 x 250 */
    object DraraTixAdSizeMediumRectangle : DraraTixBannerSize(300, 250)

    /** 728 x 90 */
    object DraraTixAdSizeLeaderboard : DraraTixBannerSize(728, 90)

    /** 160 x 600 */
    object DraraTixAdSizeSkyScraper : DraraTixBannerSize(160, 600)

    /** Any other size. */
    class DraraTixAdSizeCustom(width: Int, height: Int) : DraraTixBannerSize(width, height)

    /**
     * The size as the core JS reads it: {"width": ..., "height": ...}.
     */
    fun toMap(): Map<String, Int> = mapOf("width" to width, "height" to height)

    override fun toString(): String = "${javaClass.simpleName}(${width}x$height)"
}

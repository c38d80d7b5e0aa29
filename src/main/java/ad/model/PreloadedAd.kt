package ad.model

/**
 * A [PreloadedAd] wraps an mraid [Ad] together with the URL of its preload player.
 */
class PreloadedAd constructor(
    val ad: Ad,
    timeout: Int,
    var preloadPlayerUrl: String
) : Ad by ad

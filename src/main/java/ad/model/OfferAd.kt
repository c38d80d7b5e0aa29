package ad.model

/**
 * An [OfferAd] is a representation of the data that an advertiser has provided to be presented to the user.
 *
 * Every property holds its constructor value unchanged. Defaults come from the parser, e.g. 8
 * for the initiation timeout and 1200 for the webview timeout.
 */
class OfferAd(
    override val id: String,
    title: String?,
    description: String?,
    override val type: String,
    override val catalogFrameUrl: String,
    override val rewardToken: String?,
    override val showCloseButton: Boolean,
    override val offerInitiationTimeout: Int,
    override val allowedOrientation: Orientation,
    override val webviewTimeout: Int,
    override val cancellationDialog: CancellationDialog?,
    override val userAgent: String?
) : Ad

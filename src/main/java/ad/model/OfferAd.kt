package ad.model

/**
 * An [OfferAd] is a representation of the data that an advertiser has provided to be presented to the user.
 */
class OfferAd(
    private val id: String,
    title: String?,
    description: String?,
    private val type: String,
    private val catalogFrameUrl: String,
    private val rewardToken: String?,
    private val showCloseButton: Boolean,
    private val offerInitiationTimeout: Int,
    private val allowedOrientation: Orientation,
    private val webviewTimeout: Int,
    private val cancellationDialog: CancellationDialog?,
    private val userAgent: String?
) : Ad {
    /**
     * Every getter returns its constructor value unchanged. Defaults come from the parser, e.g. 8
     * for the initiation timeout and 1200 for the webview timeout.
     */
    override fun getId() = id

    override fun getType() = type

    override fun getCatalogFrameUrl() = catalogFrameUrl

    override fun getRewardToken() = rewardToken

    override fun isShowCloseButton() = showCloseButton

    override fun getOfferInitiationTimeout() = offerInitiationTimeout

    override fun getAllowedOrientation() = allowedOrientation

    override fun getCancellationDialog() = cancellationDialog

    override fun getWebviewTimeout() = webviewTimeout

    override fun getUserAgent() = userAgent
}

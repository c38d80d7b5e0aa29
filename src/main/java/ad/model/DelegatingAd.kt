package ad.model

import app.footer.FooterUIModel
import webtraffic.WebTrafficHeader

/**
 * Forwards every Ad member to the wrapped ad. The closable and rewardable flags, header and footer
 * are held here and are not read from it.
 */
class DelegatingAd(
    private val ad: Ad,
    val isClosable: Boolean,
    val isRewardable: Boolean,
    val webTrafficHeader: WebTrafficHeader,
    val footer: FooterUIModel
): Ad {

    override fun getAllowedOrientation(): Orientation {
        return ad.allowedOrientation
    }

    override fun getCancellationDialog(): CancellationDialog? {
        return ad.cancellationDialog
    }

    override fun getCatalogFrameUrl(): String {
        return ad.catalogFrameUrl
    }

    override fun getId(): String {
        return ad.id
    }

    override fun getUserAgent(): String? {
        return ad.userAgent
    }

    override fun getOfferInitiationTimeout(): Int {
        return ad.offerInitiationTimeout
    }

    override fun getRewardToken(): String? {
        return ad.rewardToken
    }

    /**
     * This comes from the wrapped ad and does not depend on isClosable.
     */
    override fun isShowCloseButton(): Boolean {
        return ad.isShowCloseButton
    }

    override fun getType(): String {
        return ad.type
    }

    override fun getWebviewTimeout(): Int {
        return ad.webviewTimeout
    }
}

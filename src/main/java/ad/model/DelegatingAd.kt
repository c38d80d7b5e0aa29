/*
 * Wraps an existing Ad, forwarding each Ad property it overrides to the wrapped instance
 * unchanged, and adds per-display settings: two skip flags plus the web-traffic header and footer
 * models.
 */
package ad.model

import app.footer.FooterUIModel
import webtraffic.WebTrafficHeaderModel

/**
 * Each getter reads the wrapped ad on every access, so values seen through this wrapper always
 * match what the wrapped ad returns at that moment.
 */
class DelegatingAd(
    private val ad: Ad,
    val skipProScenium: Boolean,
    val skipThankYou: Boolean,
    val webTrafficHeader: WebTrafficHeaderModel,
    val footerUiModel: FooterUIModel
): Ad {

    override val allowedOrientation: Orientation
        get() = ad.allowedOrientation

    override val cancellationDialog: CancellationDialog?
        get() = ad.cancellationDialog

    override val catalogFrameUrl: String
        get() = ad.catalogFrameUrl

    override val id: String
        get() = ad.id

    override val userAgent: String?
        get() = ad.userAgent

    override val offerInitiationTimeout: Int
        get() = ad.offerInitiationTimeout

    override val rewardToken: String?
        get() = ad.rewardToken

    override val showCloseButton: Boolean
        get() = ad.showCloseButton

    override val type: String
        get() = ad.type

    override val webviewTimeout: Int
        get() = ad.webviewTimeout
}

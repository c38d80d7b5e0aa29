package app.ads.core

/**
 * Receives the links tapped in a text that uses [UrlLinkMovementMethod].
 */
interface LinkClickHandler {

    /**
     * Called with the URL of the tapped link.
     */
    fun onLinkedClicked(url: String)
}

package app.ads.core

/**
 * Asks the core JS what an ad web view may do with a URL it is about to open.
 */
interface UrlNavigationListener {

    /**
     * Reports that the page tried to open [url] in a new window.
     */
    fun onWindowOpen(url: String)

    /**
     * Decides whether the web view may navigate to [url].
     *
     * @param isMainFrame true when the navigation targets the main document
     */
    fun handleUrlNavigation(url: String, isMainFrame: Boolean): UrlNavigationResult

    /**
     * Decides what happens to a download of [url] with the given [mimeType].
     */
    fun handleRedirect(url: String, mimeType: String): UrlNavigationResult
}

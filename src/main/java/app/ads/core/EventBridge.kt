/*
 * Routes web-view events into the ad controller as named actions with parameter maps, and turns
 * the controller's answers back into navigation decisions. Window opens are reported
 * asynchronously on the given scope, while navigation and redirect checks call showAd
 * synchronously and require it to return a String, which parseNavigationDecision maps to a
 * UrlNavigationResult that is logged by name.
 */
package app.ads.core

import app.presentation.AdController
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EventBridge (
    private val eventPublisher: AdController,
    private val scope: CoroutineScope
) : AdController by eventPublisher, UrlNavigationListener, CoroutineScope by scope {

    override fun onWindowOpen(url: String) {
        // launch returns at once, so the caller never waits for loadAd to finish.
        launch {
            eventPublisher.loadAd(
                "windowOpenAttempt",
                mapOf(
                    "url" to url
                )
            )
        }
    }

    override fun handleUrlNavigation(url: String, isMainFrame: Boolean): UrlNavigationResult {
        return showAd(
            "urlNavigationAttempt",
            mapOf(
                "url" to url,
                "isMainFrame" to isMainFrame
            )
        ).let {
            val ret = (it as String).parseNavigationDecision()
            DraraTixLog.d("urlNavigationAttempt returned with ${ret.name}")
            ret
        }
    }

    override fun handleRedirect(url: String, mimeType: String): UrlNavigationResult {
        return showAd(
            "shouldRedirectURL",
            mapOf(
                "url" to url,
                "mimeType" to mimeType
            )
        ).let {
            val ret = (it as String).parseNavigationDecision()
            DraraTixLog.d("shouldRedirectURL returned with ${ret.name}")
            ret
        }
    }
}

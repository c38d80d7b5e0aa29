/*
 * Closed set of navigation outcomes, each with a fixed name for logs; Redirected also carries the
 * target URL.
 */
package app.ads.core

sealed class UrlNavigationResult(val name: String) {
    object Allowed : UrlNavigationResult("NAVIGATION_ALLOWED")
    object Blocked : UrlNavigationResult("NAVIGATION_BLOCKED")
    class Redirected(val url: String) : UrlNavigationResult("NAVIGATION_REDIRECTED")
    object OpenOutside : UrlNavigationResult("OPEN_OUTSIDE_APPLICATION")
}

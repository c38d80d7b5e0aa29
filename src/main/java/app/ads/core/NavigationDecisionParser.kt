/*
 * Turns a JSON string carrying a navigation decision into a UrlNavigationResult. It falls back to
 * Allowed when the string is not valid JSON or has no decision field.
 */
package app.ads.core

import org.json.JSONException
import org.json.JSONObject

internal fun String.parseNavigationDecision(): UrlNavigationResult {
    return try {
        with(JSONObject(this)) {
            val decision = getString("decision")
            val url = getStringOrNull("url")
            when (decision) {
                DECISION_NAVIGATION_BLOCKED -> UrlNavigationResult.Blocked
                DECISION_NAVIGATION_REDIRECTED -> {
                    // A redirect with no url string becomes Allowed, and so does any decision
                    // value not matched here; for example, {"decision":"NAVIGATION_REDIRECTED"}
                    // yields Allowed.
                    if (url != null) UrlNavigationResult.Redirected(url) else UrlNavigationResult.Allowed
                }
                DECISION_OPEN_OUTSIDE -> UrlNavigationResult.OpenOutside
                else -> UrlNavigationResult.Allowed
            }
        }
    } catch (e: JSONException) {
        // When a JSONException occurs the decision is assumed to be "Allow"
        UrlNavigationResult.Allowed
    }
}

private const val DECISION_NAVIGATION_BLOCKED: String = "NAVIGATION_BLOCKED"
private const val DECISION_NAVIGATION_REDIRECTED: String = "NAVIGATION_REDIRECTED"
private const val DECISION_OPEN_OUTSIDE: String = "OPEN_OUTSIDE_APPLICATION"

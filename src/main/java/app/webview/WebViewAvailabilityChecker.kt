/*
 * Reports whether the device has a current WebView package, by asking WebViewCompat with the given
 * Context.
 */
package app.webview

import android.content.Context
import androidx.webkit.WebViewCompat

internal class WebViewAvailabilityChecker : ContextCheck {
    override fun isEnabled(context: Context): Boolean {
        return WebViewCompat.getCurrentWebViewPackage(context) != null
    }
}

/*
 * Builds a WebView with a fixed view id and with cookie and mixed-content settings chosen by API
 * level.
 */
package app.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView

import com.draratix.android.R

object WebViewFactory {
    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(context: Context): WebView {
        return WebView(context).apply {
            id = R.id.draratix_webview

            // Mixed-content mode and third-party cookie control exist only from API 21; on older
            // levels cookies are just enabled for the whole app.
            if (Build.VERSION.SDK_INT >= 21) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            } else {
                CookieManager.getInstance().setAcceptCookie(true)
            }
        }
    }
}

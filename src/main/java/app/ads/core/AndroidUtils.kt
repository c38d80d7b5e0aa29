/*
 * Helpers that open a URL as an Android intent and read view settings from XML attributes.
 * startIntentUrl parses the URL as an intent URI, limits the result to browsable targets and
 * reports with its Boolean whether an activity was started. The attribute readers pull a placement
 * name and an ad size from a styled attribute set, logging and returning null when the attribute
 * is unset.
 */
package app.ads.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.AttributeSet
import android.webkit.URLUtil
import androidx.core.content.res.use
import com.draratix.android.R
import com.draratix.android.sdk.banner.DraraTixBannerSize
import com.draratix.android.sdk.utility.DraraTixLog
import java.net.URISyntaxException

fun isValidUrl(url: String): Boolean = URLUtil.isValidUrl(url)

fun startIntentUrl(context: Context, url: String): Boolean {
    // From API 23, android-app: URIs are accepted as well as intent: URIs.
    val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Intent.URI_INTENT_SCHEME or Intent.URI_ANDROID_APP_SCHEME
    } else {
        Intent.URI_INTENT_SCHEME
    }
    val intent = try {
        Intent.parseUri(url, flags)
    } catch (e: URISyntaxException) {
        DraraTixLog.d("Unable to parse intent $url")
        // A malformed URI makes the whole function return false instead of throwing.
        return false
    }.apply {
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context without a new task throws.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The page may open only what a browser may: no component or selector of its choosing.
        addCategory(Intent.CATEGORY_BROWSABLE)
        component = null
        selector = null
    }
    // True means an activity was started; only ActivityNotFoundException is turned into false, and
    // other exceptions propagate.
    return try {
        DraraTixLog.d("Starting Activity for intent $intent")
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        DraraTixLog.d("Unable to start activity for intent $intent")
        false
    }
}

/**
 * A package that declares no permissions has a null array, which becomes an empty list.
 */
fun Context.getRequestedPermissions(): List<String> =
    packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions?.toList() ?: emptyList()

fun Context.getPlacementName(attrs: AttributeSet): String? =
    theme.obtainStyledAttributes(attrs, R.styleable.DraraTixView, 0, 0)
        .use { it.getString(R.styleable.DraraTixView_draraTixPlacementName) }
        .also {
            if (it == null) {
                DraraTixLog.d("DraraTixPlacementName not defined in XML")
            }
        }

fun Context.getAdSize(attrs: AttributeSet): DraraTixBannerSize? {
    val adSize = theme.obtainStyledAttributes(attrs, R.styleable.DraraTixView, 0, 0)
        .use { it.getInteger(R.styleable.DraraTixView_draraTixAdSize, Int.MIN_VALUE) }
    if (adSize == Int.MIN_VALUE) {
        DraraTixLog.d("DraraTixAdSize not defined in XML")
        return null
    }
    // For example, 3 gives the leaderboard size, 5 a custom size of 0 by 0, and 6 is logged and
    // gives null.
    return when (adSize) {
        0 -> DraraTixBannerSize.DraraTixAdSizeShort
        1 -> DraraTixBannerSize.DraraTixAdSizeBanner
        2 -> DraraTixBannerSize.DraraTixAdSizeMediumRectangle
        3 -> DraraTixBannerSize.DraraTixAdSizeLeaderboard
        4 -> DraraTixBannerSize.DraraTixAdSizeSkyScraper
        5 -> DraraTixBannerSize.DraraTixAdSizeCustom(0, 0)
        else -> {
            DraraTixLog.d("Could not determine DraraTixAdSize from attributes")
            null
        }
    }
}

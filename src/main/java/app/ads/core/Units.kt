/*
 * Converts between dp and px using the display density, and parses hex color strings.
 */
package app.ads.core

import android.content.Context
import android.graphics.Color

@Suppress("NOTHING_TO_INLINE")
inline fun Int.toPx(context: Context?): Int {
    if (context == null) return 0
    val px = if (this <= 0) 0f else this * context.resources.displayMetrics.density
    // Adding 0.5 rounds; 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, so 26 px. A null
    // context or non-positive value gives 0.
    return (px + 0.5f).toInt()
}

@Suppress("NOTHING_TO_INLINE")
inline fun Int.toDp(context: Context): Float {
    if (this <= 0) return 0f
    return this / context.resources.displayMetrics.density
}

// An 8-digit value is RRGGBBAA; Color.parseColor expects AARRGGBB.
fun parseHexColor(hexRGBA: String): Int {
    val colorString = if(hexRGBA.length == 8) {
        // For example, "FF000080" becomes "80FF0000"; other lengths such as six digits pass
        // unchanged.
        hexRGBA.substring(6) + hexRGBA.substring(0, 6)
    } else {
        hexRGBA
    }
    return Color.parseColor("#$colorString")
}

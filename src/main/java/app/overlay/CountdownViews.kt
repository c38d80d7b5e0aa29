package app.overlay

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ads.core.toPx
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The controls of a video ad, a bar along the bottom: the time left of the video and, when the ad
 * is [closable], a close button.
 */
internal class CountdownViews(context: Context, closable: Boolean) : LinearLayout(context) {

    /** Shows the time left of the video. */
    val timeText = TextView(context)

    /** Formats a time in ms as minutes and seconds, such as 0:15. */
    val timeFormat: DateFormat = minutesAndSeconds()

    private val closeButton = ImageButton(context)

    init {
        // Other views are placed above the bar by its id.
        id = View.generateViewId()
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(BAR_COLOR)
        val padding = PADDING_DP.toPx(context)
        setPadding(padding, 0, padding, 0)
        timeText.setTextColor(Color.WHITE)
        addView(timeText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        closeButton.setBackgroundColor(Color.TRANSPARENT)
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        showCloseButton(closable)
    }

    fun setCloseButtonOnClickListener(listener: OnClickListener) {
        closeButton.setOnClickListener(listener)
    }

    fun showCloseButton(show: Boolean) {
        closeButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {
        private const val BAR_HEIGHT_DP = 48
        private const val PADDING_DP = 12
        private const val BAR_COLOR = 0x80000000.toInt()

        /** The bar's place: the full width of a RelativeLayout, at its bottom. */
        fun defaultLayoutParams(context: Context) = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            BAR_HEIGHT_DP.toPx(context)
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }

        /** A format of a time in ms as minutes and seconds, such as 0:15. */
        fun minutesAndSeconds(): DateFormat = SimpleDateFormat("m:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}

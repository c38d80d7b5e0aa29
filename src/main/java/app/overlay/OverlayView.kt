package app.overlay

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import app.ads.core.toPx
import com.draratix.android.sdk.assert_.ThreadAssert
import java.text.DateFormat

/**
 * The skip control of a video ad. Until the video reaches [skipTimeMs] it counts down to it, then
 * it offers to skip; the countdown loop of the video updates it, and it takes clicks only once the
 * video can be skipped.
 *
 * @param skipSeconds when, in seconds into the video, it can be skipped
 */
internal class OverlayView(context: Context, skipSeconds: Int, assert: ThreadAssert) : FrameLayout(context) {

    /** Hears the skip control's countdown. */
    interface SkipListener {
        /** The countdown to skipping shows. */
        fun onCountdownStarted()

        /** The video can be skipped now. */
        fun onSkipAvailable() {}

        /** The control shows, after the skip time. */
        fun onShown() {}

        /** The control hid itself, some time after the skip time. */
        fun onHidden() {}
    }

    /** When, in ms into the video, it can be skipped. */
    val skipTimeMs = skipSeconds * 1000

    /** Shows the countdown, then the offer to skip. */
    val skipText = TextView(context)

    /** Formats the time left until skipping, in ms, as minutes and seconds. */
    val countdownFormat: DateFormat = CountdownViews.minutesAndSeconds()

    /** The video's position, in ms, at the last update. */
    var lastPositionMs = 0

    /** The video's time left, in ms, at the last update. */
    var lastRemainingMs = 0

    /** Set once the video can be skipped. */
    var isSkippable = false

    /** Set when the control was on screen as skipping became available; it then stays. */
    var keepVisible = false

    /** Set once the control hid itself. */
    var wasHidden = false

    var listener: SkipListener? = null
        private set

    init {
        assert.runningOnMainThread()
        setBackgroundColor(BACKGROUND_COLOR)
        val padding = PADDING_DP.toPx(context)
        skipText.setPadding(padding, padding, padding, padding)
        skipText.setTextColor(Color.WHITE)
        addView(skipText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setSkipControllerListener(listener: SkipListener) {
        this.listener = listener
    }

    /** The control takes clicks only once the video can be skipped. */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        isClickable = isSkippable
    }

    /** The countdown starts as the control is put on screen, unless the video can be skipped at once. */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (skipTimeMs > 0) listener?.onCountdownStarted()
    }

    private companion object {
        const val PADDING_DP = 8
        const val BACKGROUND_COLOR = 0x80000000.toInt()
    }
}

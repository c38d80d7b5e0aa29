package app.overlay

import android.content.Context
import android.graphics.Color
import android.widget.Button
import com.draratix.android.R
import com.draratix.android.sdk.assert_.ThreadAssert

/**
 * The button of a video ad that opens the ad's click-through page.
 */
internal class LearnMoreButton(context: Context, assert: ThreadAssert) : Button(context) {

    init {
        assert.runningOnMainThread()
        setText(R.string.draratix_learn_more)
        setTextColor(Color.WHITE)
        setBackgroundColor(BACKGROUND_COLOR)
    }

    private companion object {
        const val BACKGROUND_COLOR = 0x80000000.toInt()
    }
}

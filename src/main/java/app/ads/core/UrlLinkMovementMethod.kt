/*
 * Makes links in a TextView clickable by mapping touches to text offsets: a press on a link
 * selects its span, a release on a URL link passes its URL to the handler, and touches elsewhere
 * clear the selection and go to the default handling.
 */
package app.ads.core

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

class UrlLinkMovementMethod constructor(
    private val urlHandler: LinkClickHandler
) : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Compute new offset start point
            val x = event.x.toInt()
            val y = event.y.toInt()
            // Touch points are shifted into text-layout coordinates; for example x=50 with 10 px
            // of left padding and scrollX 30 gives 70.
            val xOffset = x - widget.totalPaddingLeft
            val yOffset = y - widget.totalPaddingTop
            val xscroll = xOffset + widget.scrollX
            val yscroll = yOffset + widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(yscroll)
            val off = layout.getOffsetForHorizontal(line, xscroll.toFloat())

            val link = buffer.getSpans(off, off, ClickableSpan::class.java)
            if (link.isNotEmpty()) {
                when (action) {
                    MotionEvent.ACTION_UP -> {
                        // Only URLSpan links are reported; other ClickableSpan types are consumed
                        // on release without calling the handler or their own onClick.
                        if (link[0] is URLSpan) {
                            val url = (link[0] as URLSpan).url
                            urlHandler.onLinkedClicked(url)
                        }
                    }
                    MotionEvent.ACTION_DOWN ->
                        Selection.setSelection(
                            buffer,
                            buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0])
                        )
                }
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }
        // Other actions such as moves and cancels reach this line unhandled.
        return super.onTouchEvent(widget, buffer, event)
    }
}

/*
 * Shows a header bar above paged web content and relays taps on its finish, close and next
 * controls to the presenter. `onCreateView` inflates the layout and caches every child view in
 * `lateinit` fields, so any setter called before it throws `UninitializedPropertyAccessException`.
 * After that the presenter drives the header through the view interface, showing, hiding, tinting
 * and sizing each control. The title, button labels and countdown are parsed as HTML.
 * `pageCountLines` holds one line per page, built by `setPageCount` and recoloured by
 * `setPageCountState`.
 */
package com.draratix.android.sdk.header

import android.annotation.TargetApi
import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.fragment.app.Fragment

import com.draratix.android.R

import app.ads.core.toPx

import webtraffic.WebTrafficHeaderPresenter
import webtraffic.WebTrafficHeaderView

@Keep
class WebTrafficHeaderFragment : Fragment(), WebTrafficHeaderView {

    /**
     * Must be assigned before the first tap on finish, close or next, because each click listener
     * reads it.
     */
    override lateinit var presenter: WebTrafficHeaderPresenter
    lateinit var header: View
    lateinit var headerContainer: LinearLayout
    lateinit var titleTextView: TextView
    lateinit var closeButton: ImageView
    lateinit var nextButton: RelativeLayout
    lateinit var nextButtonText: TextView
    lateinit var nextButtonChevron: ImageView
    lateinit var finishButton: RelativeLayout
    lateinit var finishButtonText: TextView
    lateinit var finishButtonChevron: ImageView
    lateinit var countDownText: TextView
    lateinit var spinner: ProgressBar
    lateinit var pageCountIndicator: LinearLayout
    /**
     * Holds the current page lines in page order, so the list index equals the page index.
     */
    private val pageCountLines = arrayListOf<View>()

    /**
     * Inflates with attachToRoot false, so the caller attaches the returned view. Listeners sit on
     * the containers rather than the labels, so a tap on the text or the chevron also counts.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        header = inflater.inflate(R.layout.draratix_header, container, false)
        headerContainer = header.findViewById(R.id.draratix_header)
        titleTextView = header.findViewById(R.id.draratix_title)
        closeButton = header.findViewById(R.id.draratix_close_button)
        nextButton = header.findViewById(R.id.draratix_next_container)
        nextButtonText = header.findViewById(R.id.draratix_next)
        nextButtonChevron = header.findViewById(R.id.draratix_next_chevron)
        finishButtonText = header.findViewById(R.id.draratix_finish)
        finishButtonChevron = header.findViewById(R.id.draratix_finish_chevron)
        finishButton = header.findViewById(R.id.draratix_finish_container)
        countDownText = header.findViewById(R.id.draratix_countdown)
        finishButton.setOnClickListener {
            presenter.onFinishPressed()
        }
        closeButton.setOnClickListener {
            presenter.onClosePressed()
        }
        nextButton.setOnClickListener {
            presenter.onNextPressed()
        }
        spinner = header.findViewById(R.id.draratix_progress_spinner)
        pageCountIndicator = header.findViewById(R.id.draratix_page_count)
        return header
    }

    /**
     * Only toggles whether taps reach `onClosePressed`. Visibility stays as it is.
     */
    fun enableCloseButton() {
        closeButton.isEnabled = true
    }

    fun disableCloseButton() {
        closeButton.isEnabled = false
    }

    override fun setTitleText(text: String) {
        // From Android N, the flag makes colour names in the markup resolve to CSS colour values.
        // Older releases fall back to the one-argument parser.
        titleTextView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }
    }

    override fun setMinHeight(minHeight: Int) {
        // `minHeight` is in dp. Before the fragment is attached, `context` is null, so the minimum
        // height becomes 0.
        headerContainer.minimumHeight = toPx(minHeight, context)
    }

    override fun setBackgroundColor(color: Int) =
        headerContainer.setBackgroundColor(color)

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setPageCount(count: Int, color: Int) {
        // Example: count 3 gives three lines with ids 0, 1 and 2. A count of 0 or less leaves the
        // indicator visible but empty.
        pageCountIndicator.visibility = View.VISIBLE
        // A new count replaces the lines of an earlier one.
        pageCountIndicator.removeAllViews()
        pageCountLines.clear()

        for (i in 0 until count) {
            // If the fragment has no activity, no lines are added, and a later `setPageCountState`
            // call for that index fails.
            activity?.let {
                val inflater = it.layoutInflater
                // Inflating into the indicator returns the indicator itself; the previous line
                // already got a new id, so the lookup finds the one just added.
                val inflatedView = inflater.inflate(R.layout.draratix_page_count_indicator, pageCountIndicator)
                val pageCountLine = inflatedView.findViewById<View>(R.id.page_count_line)
                pageCountLine.setBackgroundColor(color)
                // The id becomes the page index, so after the loop the ids run from 0 to count
                // minus 1.
                pageCountLine.id = i
                pageCountLines.add(pageCountLine)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setPageCountState(index: Int, color: Int) {
        // `index` must lie in 0 until the last count, or `ArrayList` throws
        // `IndexOutOfBoundsException`.
        val view: View = pageCountLines[index]
        view.setBackgroundColor(color)
    }

    override fun hidePageCount() {
        // `INVISIBLE` keeps the indicator's space in the layout, unlike the `GONE` used for the
        // other controls. The lines stay in `pageCountLines` and can still be recoloured.
        pageCountIndicator.visibility = View.INVISIBLE
    }

    override fun showNextButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int) {
        nextButton.visibility = View.VISIBLE
        nextButtonText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }

        // `mutate` gives this background its own drawable state, so the filter does not recolour
        // other views that share the drawable. `SRC_IN` paints `color` over the drawable's opaque
        // shape.
        nextButton.background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)

        // Both sizes arrive in dp and are converted to pixels for the current screen.
        nextButton.minimumHeight = toPx(minHeight, context)
        nextButton.minimumWidth = toPx(minWidth, context)
        nextButtonChevron.setColorFilter(chevronColor, PorterDuff.Mode.SRC_IN)
    }

    override fun hideNextButton() {
        nextButton.visibility = View.GONE
    }

    override fun setCountDown(countDown: String) {
        // Each call makes the countdown visible again, so text set after `hideCountDown`
        // reappears.
        countDownText.visibility = View.VISIBLE
        countDownText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(countDown, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(countDown)
        }
    }

    override fun hideCountDown() {
        countDownText.visibility = View.GONE
    }

    override fun showFinishButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int) {
        finishButton.visibility = View.VISIBLE
        finishButtonText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }

        // Same tinting as the next button: the mutated background takes `color` through `SRC_IN`.
        finishButton.background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)

        finishButton.minimumWidth = toPx(minWidth, context)
        finishButton.minimumHeight = toPx(minHeight, context)
        finishButtonChevron.setColorFilter(chevronColor, PorterDuff.Mode.SRC_IN)
    }

    override fun hideFinishButton() {
        finishButton.visibility = View.GONE
    }

    override fun showCloseButton(color: Int) {
        // Without an activity nothing changes, and the button keeps its previous drawable and
        // visibility.
        activity?.let {
            // From Lollipop the overload with a null theme is used. Earlier releases use the
            // deprecated one-argument call.
            val drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.resources.getDrawable(R.drawable.draratix_close_button, null)
            } else {
                @Suppress("DEPRECATION")
                it.resources.getDrawable(R.drawable.draratix_close_button)
            }

            // Mutating first keeps the tint on this button's drawable only.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
            closeButton.setImageDrawable(drawable)
            closeButton.visibility = View.VISIBLE
        }
    }

    override fun hideCloseButton() {
        closeButton.visibility = View.GONE
    }

    override fun showProgressSpinner(color: Int) {
        // Tints and then shows. The overload without a colour only shows, so the spinner keeps
        // whatever tint it had before.
        spinner.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        showProgressSpinner()
    }

    override fun showProgressSpinner() {
        spinner.visibility = View.VISIBLE
    }

    override fun hideProgressSpinner() {
        spinner.visibility = View.GONE
    }
}

/**
 * [value] dp in pixels on the screen of [context]; 0 without a context.
 */
private fun toPx(value: Int, context: Context?): Int = value.toPx(context)

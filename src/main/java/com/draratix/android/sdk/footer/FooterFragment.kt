/*
 * Implements the footer view for a FooterContract presenter: the presenter pushes text, icons,
 * colors and navigation state in, and taps on buttons, icons and HTML links go back to it. Views
 * are looked up in onViewCreated and cleared in onDestroyView, and every setter goes through a
 * nullable reference, so calls outside that window do nothing. The adjustMargins flag links the
 * setters to onLayoutChange: setters that change the row contents raise it, and the next layout
 * pass recomputes top margins from measured heights and lowers it.
 */
package com.draratix.android.sdk.footer

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog
import app.ads.core.LinkClickHandler
import app.ads.core.UrlLinkMovementMethod
import app.ads.core.toPx

/**
 * Builds the footer from draratix_footer and, after layout changes, aligns the icons and navigation
 * with the footer's bottom edge.
 */
@Keep
class FooterFragment : Fragment(), FooterContract.View,
    LinkClickHandler,
    View.OnLayoutChangeListener {

    /**
     * Must be set through setPresenter before any button, icon or link tap fires, or reading this
     * lateinit property throws.
     */
    private lateinit var presenter: FooterContract.Presenter

    override fun setPresenter(presenter: FooterContract.Presenter) {
        this.presenter = presenter
    }

    private var footer: View? = null
    private var navigationView: View? = null
    private var backButton: ImageButton? = null
    private var forwardButton: ImageButton? = null
    private var textView: TextView? = null
    private var imageButton1: ImageButton? = null
    private var imageButton2: ImageButton? = null

    /**
     * Footer measured height in pixels from the last margin pass; compared with the new height to
     * skip redundant passes.
     */
    private var footerHeight = 0
    /**
     * Raised by enableNavigation, setIcon1 and setIcon2 to force one margin pass even when the
     * height is unchanged.
     */
    private var adjustMargins = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.draratix_footer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navigationView = view.findViewById(R.id.draratix_navigation_view)
        // Both navigation buttons start disabled until the presenter enables them.
        backButton = view.findViewById<ImageButton>(R.id.draratix_navigate_back)?.apply {
            isEnabled = false
            setOnClickListener {
                presenter.didTapBack()
            }
        }
        forwardButton = view.findViewById<ImageButton>(R.id.draratix_navigate_forward)?.apply {
            isEnabled = false
            setOnClickListener {
                presenter.didTapForward()
            }
        }

        textView = view.findViewById<TextView>(R.id.draratix_footer_text)?.apply {
            // Routes taps on links in the HTML text to onLinkedClicked, which forwards them to the
            // presenter.
            movementMethod = UrlLinkMovementMethod(this@FooterFragment)
        }
        imageButton1 = view.findViewById(R.id.draratix_image_icon_1)
        imageButton2 = view.findViewById(R.id.draratix_image_icon_2)
        // The fragment itself listens, and onLayoutChange ignores any view other than footer.
        view.addOnLayoutChangeListener(this)
        footer = view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        navigationView = null
        backButton = null
        forwardButton = null
        textView = null
        imageButton1 = null
        imageButton2 = null
        footer = null
    }

    /**
     * Also true when the fragment is not attached, because activity is null then.
     */
    override fun isContextInvalid() = activity?.isFinishing ?: true

    override fun setVisible(visible: Boolean) {
        footer?.isVisible = visible
    }

    override fun setBackgroundColor(color: Int) {
        footer?.setBackgroundColor(color)
    }

    override fun setMinimumHeight(minHeight: Int) {
        footer?.minimumHeight = minHeight.toPx(context)
    }

    override fun enableBackNavigation(enable: Boolean) {
        backButton?.isEnabled = enable
    }

    override fun enableForwardNavigation(enable: Boolean) {
        forwardButton?.isEnabled = enable
    }

    override fun enableNavigation(enable: Boolean) {
        navigationView?.isVisible = enable
        adjustMargins = true
    }

    override fun setText(text: String) {
        textView?.apply {
            setText(
                when {
                    // From API 24 the CSS-colors flag lets color styles in the HTML take effect;
                    // older versions use the deprecated single-argument call.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                        Html.fromHtml(text, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
                    }
                    else -> {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(text)
                    }
                }
            )
        }
        // Made visible on every call, even when the text is empty.
        textView?.isVisible = true
    }

    override fun setIcon1(image: Bitmap, width: Int, height: Int, linkedURL: String?) {
        // If scaling fails, scaledImage returns null and the button's image is cleared.
        imageButton1?.setImageBitmap(image.scaledImage(width, height))

        // Without a URL, any click listener set by an earlier call stays in place.
        linkedURL?.let { url ->
            imageButton1?.setOnClickListener {
                presenter.didTapURL(url)
            }
        }

        adjustMargins = true
        imageButton1?.isVisible = true
    }

    override fun setIcon2(image: Bitmap, width: Int, height: Int, linkedURL: String?) {
        imageButton2?.setImageBitmap(image.scaledImage(width, height))

        linkedURL?.let { url ->
            imageButton2?.setOnClickListener {
                presenter.didTapURL(url)
            }
        }

        adjustMargins = true
        imageButton2?.isVisible = true
    }

    override fun onLinkedClicked(url: String) {
        presenter.didTapURL(url)
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (v != footer) return

        // Margins are only re-applied when the footer height changed
        // or an adjustment was requested
        val height = footer?.measuredHeight
        // Height is null only when footer and v are both null; the pass then runs with a height of
        // 0.
        if (height == null || footerHeight != height || adjustMargins) {
            footerHeight = height ?: 0
            adjustMargins = false

            imageButton1?.adjustImageButtonMargins()
            imageButton2?.adjustImageButtonMargins()
            adjustNavigationMargins()
        }
    }

    /**
     * Aligns the bottom of a visible button with the bottom of the footer
     * by setting its top margin
     */
    private fun ImageButton.adjustImageButtonMargins() {
        if (visibility == View.GONE) return

        val imageHeight = measuredHeight
        val params = layoutParams as RelativeLayout.LayoutParams
        // Example: a 48 px footer and a 32 px image give a top margin of 16, placing the image's
        // bottom on the footer's bottom.
        params.topMargin = footerHeight - imageHeight

        // Reassigning layoutParams makes the view request a new layout with the changed margin.
        layoutParams = params
    }

    /**
     * Aligns the bottom of the navigation view with the bottom of the footer
     * by setting its top margin
     */
    private fun adjustNavigationMargins() {
        if (navigationView?.visibility == View.GONE) return

        val navigationHeight = navigationView?.measuredHeight ?: 0
        val params = navigationView?.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = footerHeight - navigationHeight

        navigationView?.layoutParams = params
    }

    private fun Bitmap.scaledImage(scaleWidth: Int, scaleHeight: Int): Bitmap? {
        val width = scaleWidth.toPx(context)
        val height = scaleHeight.toPx(context)
        return try {
            Bitmap.createScaledBitmap(
                this,
                width,
                height,
                false
            )
        } catch (exception: IllegalArgumentException) {
            // createScaledBitmap throws for a width or height of zero or less; the caller then
            // receives null.
            DraraTixLog.e("IllegalArgumentException thrown for scaling bitmap.", exception)
            null
        }
    }
}

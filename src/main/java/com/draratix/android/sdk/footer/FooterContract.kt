package com.draratix.android.sdk.footer

import android.graphics.Bitmap
import androidx.annotation.Keep
import presenter.PresenterAware

/**
 * View receives display changes, and Presenter receives the taps from View.
 */
@Keep
interface FooterContract {

    /**
     * The view holds its presenter through PresenterAware and forwards every tap to it.
     */
    @Keep
    interface View : PresenterAware<Presenter> {

        /**
         * Set the footer visibility
         *
         * @param visible: footer visibility
         */
        fun setVisible(visible: Boolean)

        /**
         * Set the footer background color
         *
         * @param color: background color
         */
        fun setBackgroundColor(color: Int)

        /**
         * Set the footer min height
         *
         * @param minHeight: min height
         */
        fun setMinimumHeight(minHeight: Int)

        /**
         * Show/hide the navigation buttons
         *
         * @param enable: if the buttons are shown
         */
        fun enableNavigation(enable: Boolean)

        /**
         * Enable/disable the forward button
         *
         * @param enable: if the button is enabled
         */
        fun enableForwardNavigation(enable: Boolean)

        /**
         * Enable/disable the back button
         *
         * @param enable: if the button is enabled
         */
        fun enableBackNavigation(enable: Boolean)

        /**
         * Set the HTML text in the footer
         *
         * @param text: HTML text
         */
        fun setText(text: String)

        /**
         * Set the first icon in the footer
         *
         * @param image: icon bitmap
         * @param width: icon display width
         * @param height: icon display height
         * @param linkedURL: URL to load on click
         */
        fun setIcon1(
            image: Bitmap,
            width: Int,
            height: Int,
            linkedURL: String?
        )

        /**
         * Set the second icon in the footer
         *
         * @param image: icon bitmap
         * @param width: icon display width
         * @param height: icon display height
         * @param linkedURL: URL to load on click
         */
        fun setIcon2(
            image: Bitmap,
            width: Int,
            height: Int,
            linkedURL: String?
        )

        /**
         * Returns whether the hosting activity is missing or finishing
         */
        fun isContextInvalid(): Boolean
    }

    /**
     * Narrow callback for URL taps only.
     */
    @Keep
    interface URLPresenter {
        /**
         * Callback when a URL is tapped
         *
         * @param url: tapped URL
         */
        fun didTapURL(url: String)
    }

    /**
     * Narrow callback for the forward and back buttons only.
     */
    @Keep
    interface NavigationPresenter {
        /**
         * Callback when the forward button is tapped
         */
        fun didTapForward()

        /**
         * Callback when the back button is tapped
         */
        fun didTapBack()
    }

    /**
     * Repeats the URLPresenter and NavigationPresenter methods without extending them, so a
     * Presenter is not one of those types. Its back setter is named enableBackwardNavigation,
     * whereas View's is enableBackNavigation.
     */
    @Keep
    interface Presenter {

        /**
         * Callback when the forward button is tapped
         */
        fun didTapForward()

        /**
         * Callback when the back button is tapped
         */
        fun didTapBack()

        /**
         * Callback when a URL is tapped
         *
         * @param url: tapped URL
         */
        fun didTapURL(url: String)

        /**
         * Sets whether or not the footer is visible
         *
         * @param visible: whether or not the footer is visible
         */
        fun setVisible(visible: Boolean)

        /**
         * Sets whether or not the forward button is enabled
         *
         * @param enable: desired button state
         */
        fun enableForwardNavigation(enable: Boolean)

        /**
         * Sets whether or not the back button is enabled
         *
         * @param enable: desired button state
         */
        fun enableBackwardNavigation(enable: Boolean)
    }
}

package alertdialog

/**
 * The ad page a dialog was asked for by.
 */
interface WebViewPresenter {
    /**
     * Runs [script], the value of the button the user pressed, in the ad page.
     */
    fun onButtonValue(script: String)
}

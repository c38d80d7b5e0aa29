package webtraffic

/**
 * The header of a web traffic ad: its title, the page count, the countdown of the current page, the
 * Next and Finish buttons, the close button and a progress spinner. It hands its taps to
 * [presenter]. Colours are Android colour ints; sizes are in dp.
 */
interface WebTrafficHeaderView {

    /**
     * Hears the header's taps; must be set before the user can tap.
     */
    var presenter: WebTrafficHeaderPresenter

    /**
     * Shows [text], which may hold HTML, as the title.
     */
    fun setTitleText(text: String)

    fun setMinHeight(minHeight: Int)

    fun setBackgroundColor(color: Int)

    /**
     * Shows [count] page marks in [color].
     */
    fun setPageCount(count: Int, color: Int)

    /**
     * Colours the mark of the page at [index] with [color].
     */
    fun setPageCountState(index: Int, color: Int)

    fun hidePageCount()

    /**
     * Shows the Next button with [text] on a [color] background and its chevron in [chevronColor].
     */
    fun showNextButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int)

    fun hideNextButton()

    /**
     * Shows [countDown], the time still to spend on the page, which may hold HTML.
     */
    fun setCountDown(countDown: String)

    fun hideCountDown()

    /**
     * Shows the Finish button with [text] on a [color] background and its chevron in
     * [chevronColor].
     */
    fun showFinishButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int)

    fun hideFinishButton()

    fun showCloseButton(color: Int)

    fun hideCloseButton()

    /**
     * Shows the progress spinner, tinted with [color].
     */
    fun showProgressSpinner(color: Int)

    fun showProgressSpinner()

    fun hideProgressSpinner()
}

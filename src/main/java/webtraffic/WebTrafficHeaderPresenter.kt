package webtraffic

/**
 * Drives the header of a web traffic ad as the ad steps through its pages, and hears the header's
 * taps.
 */
interface WebTrafficHeaderPresenter {

    /**
     * The ad has [count] pages.
     */
    fun setPageCount(count: Int)

    /**
     * The page at [index] (from 0) is opening; its Next or Finish button waits for its countdown.
     */
    fun setCurrentPage(index: Int)

    /**
     * Shows [text], the time still to spend on the current page.
     */
    fun setTimerText(text: String)

    /**
     * The time on a page that is not the last is up: the user may go on.
     */
    fun showNextButton()

    /**
     * The time on the last page is up: the user may finish.
     */
    fun showFinishButton()

    fun hideFinishButton()

    fun showProgressSpinner()

    fun hideProgressSpinner()

    /** The user tapped Next. */
    fun onNextPressed()

    /** The user tapped the close button. */
    fun onClosePressed()

    /** The user tapped Finish. */
    fun onFinishPressed()
}

package webtraffic

/**
 * Hears what the user does in the header of a web traffic ad.
 */
interface WebTrafficStepListener {

    /**
     * Next was tapped: the user wants the next page.
     */
    fun onNextStep()

    /**
     * The header's close button was tapped.
     */
    fun onCloseTapped()

    /**
     * Finish was tapped on the last page.
     */
    fun onFinishTapped()
}

package webtraffic

/**
 * Styles [view] after [header] once, at construction, then shows the page count, the countdown and
 * the Next or Finish button as the ad steps through its pages, and hands the header's taps to
 * [stepListener].
 *
 * @param header how the header looks
 * @param view the header on screen
 * @param showCloseButton whether the header shows its close button
 * @param stepListener hears Next, Finish and close
 */
class WebTrafficHeaderPresenterImpl(
    private val header: WebTrafficHeaderModel,
    private val view: WebTrafficHeaderView,
    showCloseButton: Boolean,
    private val stepListener: WebTrafficStepListener
) : WebTrafficHeaderPresenter {

    init {
        view.presenter = this
        view.setTitleText(header.title)
        view.setBackgroundColor(header.color(header.backgroundColor))
        view.setMinHeight(header.minHeight)
        view.hidePageCount()
        view.hideCountDown()
        view.hideNextButton()
        view.hideFinishButton()
        view.hideProgressSpinner()
        if (showCloseButton) {
            view.showCloseButton(header.color(header.closeButtonColor))
        } else {
            view.hideCloseButton()
        }
    }

    override fun setPageCount(count: Int) {
        view.setPageCount(count, header.color(header.pageIndicatorColor))
    }

    override fun setCurrentPage(index: Int) {
        view.hideNextButton()
        view.hideFinishButton()
        // The marks of the pages seen so far keep the selected colour.
        view.setPageCountState(index, header.color(header.pageIndicatorSelectedColor))
    }

    override fun setTimerText(text: String) {
        view.setCountDown(text)
    }

    override fun showNextButton() {
        view.hideCountDown()
        view.showNextButton(
            header.nextButtonText,
            header.color(header.buttonColor),
            header.color(header.chevronColor),
            header.buttonMinHeight,
            header.buttonMinWidth
        )
    }

    override fun showFinishButton() {
        view.hideCountDown()
        view.showFinishButton(
            header.finishButtonText,
            header.color(header.buttonColor),
            header.color(header.chevronColor),
            header.buttonMinHeight,
            header.buttonMinWidth
        )
    }

    override fun hideFinishButton() {
        view.hideFinishButton()
    }

    override fun showProgressSpinner() {
        view.showProgressSpinner(header.color(header.spinnerColor))
    }

    override fun hideProgressSpinner() {
        view.hideProgressSpinner()
    }

    override fun onNextPressed() {
        stepListener.onNextStep()
    }

    override fun onClosePressed() {
        stepListener.onCloseTapped()
    }

    override fun onFinishPressed() {
        stepListener.onFinishTapped()
    }
}

package app.actions

import android.view.View
import android.widget.Toast
import com.draratix.android.sdk.activity.DraraTixVastViewController
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.launch

class VastCloseLambda(
    private val presenter: DraraTixVastViewController,
    private val finishOnComplete: Boolean
) {
    suspend operator fun invoke() {
        presenter.i(false)
        presenter.R()
        presenter.j?.reset()
        presenter.T.scheduleWithin(
            presenter.M().duration,
            presenter.M().currentPosition
        )
        if (finishOnComplete) {
            presenter.T.retry()
        }
        presenter.j?.clear()
        presenter.J().visibility = View.GONE
        presenter.Y?.visibility = View.GONE
        presenter.Z?.visibility = View.GONE
        presenter.l.runningOnMainThread()
        val thankYouUrl = presenter.C
        (thankYouUrl?.let {
            presenter.i.visibility = View.VISIBLE
            presenter.i.onStart(it)
            presenter.l0_3 = presenter.launch { ThankYouTimeoutCheck(presenter)() }
            it
        }).let {
            // With no URL, a network error is reported, unless b is already finishing.
            if (it == null && !presenter.b.isFinishing) {
                val networkErrorMessage = "There was a problem with the network call."
                presenter.b?.let {
                    Toast.makeText(
                        it.applicationContext,
                        networkErrorMessage,
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                DraraTixLog.d("Error with call to catalog frame for vast")
                presenter.launch {
                    UnknownErrorHandler(presenter)()
                }
            }
        }
        presenter.I?.dismiss()
        // Hidden here whether or not a thank-you page was shown.
        if (presenter.M().visibility == View.VISIBLE) {
            presenter.M().visibility = View.GONE
        }
    }
}

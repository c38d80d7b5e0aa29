/*
 * Drives a footer view from a FooterUIModel. The constructor registers itself with the view and
 * sets visibility, minimum height, navigation, text and background colour. It then launches
 * coroutines that load up to two icons through the image cache and pass them to the view. Later
 * tap callbacks go to the optional URL and navigation presenters, and a tap does nothing when that
 * presenter is null. All coroutines run on the main dispatcher under one job that this instance
 * owns.
 */
package app.footer

import app.ads.core.ImageCacheManager
import app.ads.core.OperationResult
import app.ads.core.parseHexColor
import com.draratix.android.sdk.footer.FooterContract
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class FooterPresenter(
    private val urlPresenter: FooterContract.URLPresenter?,
    private val navigationPresenter: FooterContract.NavigationPresenter?,
    footerUIModel: FooterUIModel,
    private val view: FooterContract.View,
    enableNavigation: Boolean,
    private val imageCacheManager: ImageCacheManager
) : FooterContract.Presenter, CoroutineScope {

    /**
     * Parent job for every icon-loading coroutine launched by this presenter.
     */
    private val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    init {
        view.setPresenter(this)
        // Shown when the model is not the empty default and has non-blank text, or when it has a
        // first icon. For example, DEFAULT with no icon stays hidden, and a model with blank text
        // but an icon1 is shown.
        view.setVisible((!footerUIModel.empty && !footerUIModel.text.isNullOrBlank()) || footerUIModel.icon1 != null)
        view.setMinimumHeight(footerUIModel.minHeight)
        view.enableNavigation(enableNavigation)

        footerUIModel.text?.let { text ->
            if (text.trim().isNotEmpty()) {
                view.setText(text)
            }
        }

        footerUIModel.backgroundColor?.let { backgroundColor ->
            view.setBackgroundColor(parseHexColor(backgroundColor))
        }

        footerUIModel.icon1?.let { icon ->
            if (icon.width > 0 && icon.height > 0) {
                // Icons with zero or negative width or height are skipped without loading. The
                // loaded icon1 is handed to the view as soon as loading succeeds.
                launch {
                    when (val result = imageCacheManager.loadImage(icon.portraitUrl)) {
                        is OperationResult.Success -> {
                            view.setIcon1(result.value, icon.width, icon.height, icon.link)
                        }
                        else -> {
                            DraraTixLog.e("Unable to load footer icon1.")
                        }
                    }
                }
            }
        }

        footerUIModel.icon2?.let { icon ->
            if (icon.width > 0 && icon.height > 0) {
                launch {
                    val result = imageCacheManager.loadImage(icon.portraitUrl)
                    // The view may have become unusable while the load was suspended, so the
                    // result is dropped when its context is invalid.
                    if (view.isContextInvalid()) {
                        return@launch
                    }
                    when (result) {
                        is OperationResult.Success -> {
                            view.setIcon2(result.value, icon.width, icon.height, icon.link)
                        }
                        else -> {
                            DraraTixLog.e("Unable to load footer icon2.")
                        }
                    }
                }
            }
        }
    }

    override fun didTapBack() {
        navigationPresenter?.didTapBack()
    }

    override fun didTapForward() {
        navigationPresenter?.didTapForward()
    }

    override fun didTapURL(url: String) {
        urlPresenter?.didTapURL(url)
    }

    /**
     * Enabling either navigation direction forces the footer visible, even if it started hidden.
     * Disabling one leaves the current visibility unchanged.
     */
    override fun enableForwardNavigation(enable: Boolean) {
        if (enable) {
            view.setVisible(true)
        }
        view.enableForwardNavigation(enable)
    }

    override fun enableBackwardNavigation(enable: Boolean) {
        if (enable) {
            view.setVisible(true)
        }
        view.enableBackNavigation(enable)
    }

    override fun setVisible(visible: Boolean) {
        view.setVisible(visible)
    }
}

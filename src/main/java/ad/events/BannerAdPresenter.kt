/*
 * Turns banner view changes into named commands with map payloads, each sent through loadAd in a
 * coroutine launched on the delegated scope, and turns incoming BannerEvent values into calls on
 * the current listener. Scope, controller, lifecycle and result-listener behaviour all come from
 * the injected delegates, so launch, loadAd, cancel, refresh and startCollecting act on those
 * objects. The init block registers this object as the consumer, after which accept() receives
 * events.
 */
package ad.events

import android.view.View
import app.flow.Consumer
import app.flow.ResultListener
import app.js.JsEngine
import app.presentation.AdController
import app.presentation.loadAd
import com.draratix.android.sdk.banner.DraraTixBannerSize
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import presenter.LifecycleEventListener
import kotlin.coroutines.CoroutineContext

/**
 * Every listener call goes through listener?., so once the listener is cleared, incoming events
 * reach no listener.
 */
internal class BannerAdPresenter(
    private var listener: BannerEventListener?,
    private val placementName: String,
    bannerFlow: SharedFlow<BannerEvent>,
    jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope,
    private val eventPublisher: AdController,
    private val lifecycleEventAdapter: LifecycleEventListener,
    private val filteredCollector: ResultListener<BannerEvent>
) : BannerPresenter,
    CoroutineScope by coroutineScope,
    AdController by eventPublisher,
    LifecycleEventListener by lifecycleEventAdapter,
    ResultListener<BannerEvent> by filteredCollector,
    Consumer<BannerEvent> {

    /**
     * Runs during construction, after every delegate property is assigned; adId is not declared
     * here and comes from an implemented interface.
     */
    init {
        // Subscribe to the events matching this publisher's key
        startCollecting(this, adId)
    }

    override fun setBannerSize(bannerSize: DraraTixBannerSize, width: Float, height: Float) {
        // Sends the requested size and the measured size together, e.g. definedSize from toMap()
        // plus actualSize of width 320.0 and height 50.0.
        launch {
            val outsideAppsJson = mapOf(
                "definedSize" to bannerSize.toMap(),
                "actualSize" to mapOf("width" to width, "height" to height)
            )
            loadAd("loadAd", outsideAppsJson)
        }
    }

    override fun setBannerState(visibility: Int) {
        launch {
            // Only View.VISIBLE counts as visible, so INVISIBLE and GONE both send visible=false.
            val visible = visibility == View.VISIBLE
            val visibleMap = mapOf("visible" to visible)
            loadAd("containerVisibleChange", visibleMap)
        }
    }

    override fun setVisible(visible: Boolean) {
        launch {
            // Uses the parentView key, so the parent's visibility is reported apart from the
            // container's own state sent by setBannerState.
            val applicationVisibleMap = mapOf("parentView" to visible)
            loadAd("onParentViewChangeEvent", applicationVisibleMap)
        }
    }

    override fun setAdSize(width: Float, height: Float) {
        launch {
            // Unlike setBannerSize, only the current width and height are sent, with no defined
            // size.
            val sizeChangeMap = mapOf("width" to width, "height" to height)
            loadAd("containerSizeChange", sizeChangeMap)
        }
    }

    /**
     * Stops the events (cancel() is the collector's, not the shared scope's), destroys the view
     * model in the core JS and drops the listener, so later events reach no listener.
     */
    override fun detachView() {
        // refresh() is launched as its own coroutine, so this method can return before it
        // completes.
        cancel()
        launch {
            refresh()
        }
        listener = null
    }

    /**
     * Unlike detachView(), this only drops the listener and leaves the events running;
     * view is not used.
     */
    override fun attachView(view: BannerEventListener?) {
        listener = null
    }

    override fun accept(event: BannerEvent) {
        // Click-type events call onAdClicked() first, so the click is reported before the browser,
        // app, calendar or photo action.
        when (event) {
            is BannerEvent.NoFill -> {
                listener?.loadAdFailure(DraraTixErrors.NO_FILL)
            }
            is BannerEvent.LoadAdSuccess -> {
                listener?.loadAdSuccess()
            }
            is BannerEvent.ShowDraraTixBrowser -> {
                listener?.onAdClicked()
                listener?.showDraraTixBrowser(placementName, event.url)
            }
            is BannerEvent.ShowPlatformBrowser -> {
                listener?.onAdClicked()
                listener?.showPlatformBrowser(event.url)
                // Runs after the platform browser call above; the listener is not involved in this
                // request.
                launch {
                    loadAd("clearBrowserRequest")
                }
            }
            is BannerEvent.OpenOutsideApplication -> {
                listener?.onAdClicked()
                listener?.openOutsideApplication(event.url)
            }
            is BannerEvent.UnknownJsEvent -> {
                // Unknown events reach no listener; their value is only logged.
                launch {
                    DraraTixLog.e("Unknown JS Interface event received: ${event.value}")
                }
            }
            is BannerEvent.CreateCalendarEvent -> {
                listener?.onAdClicked()
                listener?.createCalendarEvent(event.value)
            }
            is BannerEvent.SavePhoto -> {
                listener?.onAdClicked()
                // listener is read when this coroutine runs, so if it was cleared by then, no save
                // happens.
                launch {
                    listener?.savePhoto(event.value)
                }
            }
            is BannerEvent.AdClicked -> {
                listener?.onAdClicked()
            }
            is BannerEvent.BrowserClosed -> {
                listener?.draraTixBrowserClosed()
            }
            is BannerEvent.RenderError -> {
                DraraTixLog.e("There was an error displaying the ad: ${event.value}")
                // Reports AD_FAILED_TO_RENDER first, then asks for a web view reload.
                listener?.loadAdFailure(DraraTixErrors.AD_FAILED_TO_RENDER)
                listener?.reloadWebView()
            }
            // These two calls must stay before detachView(), which sets listener to null; after
            // that both would be skipped.
            BannerEvent.ResetPresenter -> {
                listener?.removePresenter()
                listener?.reloadWebView()
                detachView()
            }
        }
    }
}

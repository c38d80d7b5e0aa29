package bridge.event

import android.content.Context
import app.flow.Consumer
import app.flow.ResultListener
import app.js.JsEngine
import app.presentation.AdController
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import presenter.LifecycleEventListener

/**
 * Presents the in-app browser of a base ad: hands the browser view model's events from the core
 * JS to the [BrowserView], and publishes the view's clicks to the view model.
 *
 * @param view the browser activity, when there is one
 * @param adIdentifier the name of the placement the base ad belongs to
 * @param updates the placement's browser events, which reach this presenter through [filters]
 * @param baseAdIdentifier the id of the base ad the browser was opened for
 * @param jsEngine the JS engine the browser view model is bound in
 * @param adController the browser view model's binding
 * @param bindingPresenter publishes the view's lifecycle events
 * @param filters delivers the events addressed to this view model
 */
internal class DefaultBrowserPresenter(
    private var view: BrowserView?,
    private val adIdentifier: String,
    updates: SharedFlow<BrowserEvent>,
    private val baseAdIdentifier: String,
    jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope,
    private val adController: AdController,
    private val bindingPresenter: LifecycleEventListener,
    private val filters: ResultListener<BrowserEvent>
) : BrowserPresenter,
    CoroutineScope by coroutineScope,
    AdController by adController,
    LifecycleEventListener by bindingPresenter,
    ResultListener<BrowserEvent> by filters,
    Consumer<BrowserEvent> {

    private var context: Context? = null

    private var listener: OverlayListener? = null

    init {
        // Events are delivered to this instance, filtered by the bound view model id
        startCollecting(this, adId)
    }

    override fun attachView(view: BrowserView?) {
        this.view = view
    }

    /**
     * Stops the events, destroys the view model in the core JS and drops the view.
     */
    override fun detachView() {
        filters.cancel()
        launch {
            refresh()
        }
        view = null
    }

    override fun onDestroy() {
        detachView()
        context = null
        listener = null
    }

    override fun setContext(context: Context?) {
        this.context = context
    }

    override fun setListener(listener: OverlayListener?) {
        this.listener = listener
    }

    override fun showLoading() = publish("showLoading")

    /**
     * Reported to the view model as the view's resume.
     */
    override fun onResume() = onLifecycleEvent("onResume")

    /** The navigate back button was clicked. */
    override fun onNavigateBackClicked() = publish("navigateBackClicked")

    /** The navigate forward button was clicked. */
    override fun onNavigateForwardClicked() = publish("navigateForwardClicked")

    /** The close button was clicked. */
    override fun onCloseClicked() = publish("closeClicked")

    /** The system back key was pressed. */
    override fun onBackPressed() = publish("backPressed")

    /** The share button was clicked. */
    override fun onShareSheetClicked() = publish("shareSheetClicked")

    override fun onPermissionResult(granted: Boolean, permissionId: Int) =
        publish("permissionResult", mapOf("granted" to granted, "permissionId" to permissionId))

    private fun publish(eventName: String, params: Map<String, Any?>? = null) {
        launch {
            loadAd(eventName, params)
        }
    }

    override fun accept(event: BrowserEvent) {
        when (event) {
            is BrowserEvent.NavigationUIEvent -> {
                view?.setBackEnabled(event.enableBack)
                view?.setForwardEnabled(event.enableForward)
                view?.setTitleText(event.title)
            }
            is BrowserEvent.OpenShareSheet -> view?.openShareSheet(event.data)
            // The view starts the image capture; its result goes back to the view model.
            is BrowserEvent.CaptureImage -> view?.captureImage()
            is BrowserEvent.StorePictureEvent -> launch {
                view?.savePhoto(event.url)
            }
            is BrowserEvent.ShowCalendarEvent -> view?.createCalendarEvent(event.data)
            is BrowserEvent.DisplayErrorEvent -> {
                DraraTixLog.e("There was an error displaying the browser: ${event.message}")
                view?.showError()
            }
            is BrowserEvent.OnPermissionRequest ->
                view?.requestPermission(event.permission.toTypedArray(), event.permissionId)
            is BrowserEvent.PresentBrowserView -> {
                view?.setOverlayPresented(true)
                listener?.onDraraTixBrowserPresented()
            }
            is BrowserEvent.CloseBrowser -> {
                view?.setOverlayPresented(false)
                listener?.onDraraTixBrowserClosed()
                view?.draraTixBrowserClosed()
            }
            is BrowserEvent.PresentationStateChange -> {
                DraraTixLog.d("Browser of $baseAdIdentifier went from ${event.from} to ${event.to}")
                when (event.to) {
                    PRESENTATION_PLATFORM_BROWSER -> {
                        view?.showPlatformBrowser(event.url)
                        listener?.onOutsideAppPresented()
                    }
                    PRESENTATION_OUTSIDE_APPLICATION -> {
                        view?.openOutsideApplication(event.url)
                        listener?.onOutsideAppPresented()
                    }
                    PRESENTATION_DRARATIX_BROWSER -> view?.showDraraTixBrowser(adIdentifier, event.url)
                }
            }
            is BrowserEvent.AppJSEvent ->
                DraraTixLog.d("The browser has no handler for JS event ${event.method}(${event.args})")
            BrowserEvent.EmptyEvent, BrowserEvent.SDKReInitEvent -> Unit
        }
    }

    private companion object {
        /** The platform browser opens the event's url. */
        const val PRESENTATION_PLATFORM_BROWSER = "platformBrowser"

        /** Another application opens the event's url. */
        const val PRESENTATION_OUTSIDE_APPLICATION = "outsideApplication"

        /** A further in-app browser opens for the base ad id in the event's url. */
        const val PRESENTATION_DRARATIX_BROWSER = "draraTixBrowser"
    }
}

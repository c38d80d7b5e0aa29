package app.presentation

import ad.events.BannerAdPresenter
import ad.events.BannerEventListener
import ad.events.BannerPresenter
import android.annotation.SuppressLint
import android.content.Context
import app.ads.core.EventBridge
import app.flow.FlowFilters
import app.flow.FlowRepository
import app.js.JsEngine
import app.webview.WebBridge
import app.webview.WebBridgeListener
import app.webview.WebViewContainer
import app.webview.WebViewController
import bridge.event.BrowserPresenter
import bridge.event.BrowserView
import bridge.event.DefaultBrowserPresenter
import kotlinx.coroutines.CoroutineScope
import presenter.BindingPresenter

/**
 * Manages view model instances and their lifecycles used by the SDK.
 */
internal class ViewModelRegistry(
    private val eventBus: FlowRepository,
    private val jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope
) : ViewModelFactory {
    /**
     * Keyed by view model id. Each id holds at most one WebViewContainer, which is reused until
     * removeWebViewModel removes it.
     */
    private val placementViewModels = LinkedHashMap<String, WebViewContainer>()
    /**
     * Keyed by base ad id. createBrowserPresenter reuses an entry here instead of binding again.
     */
    private val baseAdViewModels = LinkedHashMap<String, BrowserPresenter>()

    /**
     * Removes the [WebViewContainer] with the given id, destroying it first when [destroy] is true.
     *
     * @param viewModelIdentifier the id of the [WebViewContainer].
     */
    override fun removeWebViewModel(viewModelIdentifier: String, destroy: Boolean) {
        // Without destroy, the container is only dropped from the map and is not destroyed.
        if (destroy) {

            val viewModel = placementViewModels[viewModelIdentifier]

            viewModel?.destroy()
        }

        // Removal happens in both cases, so a later createWebViewModel with this id builds and
        // binds a new container. An unknown id is a no-op.
        placementViewModels.remove(viewModelIdentifier)
    }

    /**
     * Removes the [BrowserPresenter] from the list of stored properties.
     *
     * @param baseAdId the id of the [BrowserPresenter]
     */
    override fun removeBrowserPresenter(baseAdId: String) {
        // Only forgets the presenter and destroys nothing. The next createBrowserPresenter for this id
        // binds a new one.
        baseAdViewModels.remove(baseAdId)
    }

    /**
     * Returns the [WebViewContainer] stored for [viewModelIdentifier].
     * When no instance exists, creates a new one, binds it to the placement and stores it.
     *
     * @param context the context for the [WebViewContainer].
     * @param placementName the ad placement name to request.
     * @param viewModelIdentifier the id of the [WebViewContainer].
     */
    override fun createWebViewModel(
        context: Context,
        placementName: String,
        viewModelIdentifier: String
    ): WebViewContainer {
        var viewModel = placementViewModels[viewModelIdentifier]

        // bind and storing happen only on first creation. Later calls return the stored
        // container and ignore the new context and placementName.
        if (viewModel == null) {
            viewModel = WebViewContainer(context)
            viewModel.bind(placementName, viewModelIdentifier)
            placementViewModels[viewModelIdentifier] = viewModel
        }

        return viewModel
    }

    /**
     * Creates a [BannerPresenter] with a provided [BannerEventListener] and
     * [placementName].
     *
     * @param listener The [BannerEventListener]
     * @param placementName The name of the placement to request.
     */
    override fun createBannerPresenter(
        listener: BannerEventListener?,
        placementName: String
    ): BannerPresenter {
        // Nothing is cached here: every call binds a new banner view model and builds a new
        // presenter.
        val events = eventBus.observeEvents(placementName)
        // Constructing the binding runs the bind script synchronously.
        val adController = createBannerBinding(jsEngine, placementName)
        val bindingPresenter = BindingPresenter(
            adController = adController,
            coroutineScope = coroutineScope
        )
        // The same events flow feeds both the filters and the presenter.
        val filters = FlowFilters.create(events, coroutineScope)
        return BannerAdPresenter(
            listener = listener,
            placementName = placementName,
            bannerFlow = events,
            jsEngine = jsEngine,
            coroutineScope = coroutineScope,
            eventPublisher = adController,
            lifecycleEventAdapter = bindingPresenter,
            filteredCollector = filters
        )
    }

    /**
     * Creates a [WebBridge] with a provided [placementName],
     * [baseViewModelIdentifier], and an implementation of [WebBridgeListener]
     *
     * @param view The [WebBridgeListener]
     * @param placementName The name of the placement to request.
     * @param baseViewModelIdentifier The id for the base view model.
     */
    @SuppressLint("NewApi")
    override fun createWebBridge(
        view: WebBridgeListener,
        placementName: String,
        baseViewModelIdentifier: String
    ): WebBridge {
        // Unlike createBrowserPresenter, this is not cached, so each call runs a fresh bind script.
        val messages = eventBus.observeMessages(placementName)
        // The third argument fills baseAdIdentifier. format stays null, so the bind script passes
        // undefined for inset settings.
        val adController = createWebViewBinding(jsEngine, placementName, baseViewModelIdentifier)
        val eventInterceptor = EventBridge(
            eventPublisher = adController,
            scope = coroutineScope
        )
        // The interceptor and the binding presenter share one adController, so both publish to the
        // same bound id.
        val bindingPresenter = BindingPresenter(
            adController = adController,
            coroutineScope = coroutineScope
        )
        val filters = FlowFilters.create(messages, coroutineScope)
        return WebViewController(
            callback = view,
            placementName = placementName,
            baseViewModelIdentifier = baseViewModelIdentifier,
            webviewFlow = messages,
            jsEngine = jsEngine,
            scope = coroutineScope,
            eventPublisher = adController,
            urlFilter = eventInterceptor,
            lifecycleHandler = bindingPresenter,
            filteredCollector = filters
        )
    }

    /**
     * Creates a [BrowserPresenter] with a provided [BrowserView] and
     * [placementName].
     *
     * @param view The [BrowserView]
     * @param placementName The name of the placement to request.
     * @param baseAdId The id for the base ad.
     */
    override fun createBrowserPresenter(
        view: BrowserView?,
        placementName: String,
        baseAdId: String,
    ): BrowserPresenter {
        // Reuse an existing controller for this base ad if present; otherwise create a new one
        var viewModel = baseAdViewModels[baseAdId]
        // Only the first call per baseAdId binds. Later calls return the stored presenter and
        // ignore the new view and placementName.
        if (viewModel == null) {
            val updates = eventBus.observeUpdates(placementName)
            // The browser binding is keyed by baseAdId, not by placementName.
            val adController = createBrowserBinding(jsEngine, baseAdId)
            val bindingPresenter = BindingPresenter(
                adController = adController,
                coroutineScope = coroutineScope
            )
            val filters = FlowFilters.create(updates, coroutineScope)

            viewModel = DefaultBrowserPresenter(
                view = view,
                adIdentifier = placementName,
                updates = updates,
                baseAdIdentifier = baseAdId,
                jsEngine = jsEngine,
                coroutineScope = coroutineScope,
                adController = adController,
                bindingPresenter = bindingPresenter,
                filters = filters
            )
            // Kept until removeBrowserPresenter drops it.
            baseAdViewModels[baseAdId] = viewModel
        }

        return viewModel
    }
}

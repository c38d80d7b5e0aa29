package app.flow;

import ad.events.BannerEvent;

import app.fullscreen.JsEvent;

import app.webview.WebViewEvent;

import bridge.event.BrowserEvent;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import kotlinx.coroutines.flow.SharedFlow;

import org.jetbrains.annotations.NotNull;

/**
 * Streams are per placement and shared, so several collectors can observe the same events.
 */
public interface FlowRepository {

    /**
     * Offers and messages are keyed by placement name; the banner and browser streams below take a
     * placement id.
     */
    @NotNull
    SharedFlow<JsEvent> observeOffers(@NotNull String placementName);

    @NotNull
    SharedFlow<WebViewEvent> observeMessages(@NotNull String placementName);

    /**
     * Observe events emitted for a specific placement.
     *
     * @param placementId placement to observe
     * @return shared flow of banner events
     */
    @NotNull
    SharedFlow<BannerEvent> observeEvents(@NotNull String placementId);

    /**
     * Observe browser updates emitted for a specific placement.
     *
     * @param placementId placement to observe
     * @return shared flow of browser events
     */
    @NotNull
    SharedFlow<BrowserEvent> observeUpdates(@NotNull String placementId);

    /**
     * Post a new browser state update for a placement.
     *
     * @param placementId target placement identifier
     * @param key          internal update key
     * @param payload      update payload
     * @param source       source of the update
     * @return the result of posting the update
     */
    @RetainMethodSignature
    boolean postUpdate(@NotNull String placementId,
                       @NotNull String key,
                       @NotNull String payload,
                       @NotNull String source);

}

/*
 * Creates the banner presenter, web bridge, browser presenter and web view container for a
 * placement, and later removes them by identifier.
 */
package app.presentation;

import android.content.Context;

import ad.events.BannerEventListener;
import ad.events.BannerPresenter;
import app.webview.WebBridge;
import app.webview.WebBridgeListener;
import app.webview.WebViewContainer;
import bridge.event.BrowserPresenter;
import bridge.event.BrowserView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewModelFactory {
    @NotNull
    BannerPresenter createBannerPresenter(@Nullable BannerEventListener listener, @NotNull String placementName);

    @NotNull
    WebBridge createWebBridge(@NotNull WebBridgeListener view, @NotNull String placementName, @NotNull String baseViewModelIdentifier);

    /**
     * The view may be null, while the placement name and base ad id must be non-null; the same
     * base ad id is what removeBrowserPresenter takes later.
     */
    @NotNull
    BrowserPresenter createBrowserPresenter(@Nullable BrowserView view, @NotNull String placementName, @NotNull String baseAdId);

    /**
     * Needs an Android Context; the identifier given here is what removeWebViewModel takes later.
     */
    @NotNull
    WebViewContainer createWebViewModel(@NotNull Context context, @NotNull String placementName, @NotNull String viewModelIdentifier);

    /**
     * Forgets the browser presenter kept for the base ad; nothing is destroyed.
     */
    void removeBrowserPresenter(@NotNull String baseAdId);

    /**
     * Unlike removeBrowserPresenter, this takes a flag saying whether the removed web view model
     * is also destroyed.
     */
    void removeWebViewModel(@NotNull String viewModelIdentifier, boolean destroy);
}

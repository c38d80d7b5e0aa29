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
    /**
     * Accepts a null listener, so the model can be created before its view exists.
     */
    @NotNull
    BannerPresenter createBaseAdModel(@Nullable BannerEventListener bannerEventListener, @NotNull String str);

    @NotNull
    WebBridge createBrowserViewModel(@NotNull WebBridgeListener webBridgeListener, @NotNull String str, @NotNull String str2);

    /**
     * The view may be null here as well; the two strings are required.
     */
    @NotNull
    BrowserPresenter createViewModel(@Nullable BrowserView browserView, @NotNull String str, @NotNull String str2);

    @NotNull
    WebViewContainer createWebViewModel(@NotNull Context context, @NotNull String str, @NotNull String str2);

    /**
     * Properties are boolean flags keyed by name; removing drops the key entirely.
     */
    void removeProperty(@NotNull String str);

    void setProperty(@NotNull String str, boolean z);
}

/*
 * Callbacks a banner view receives: load failure with an error, load success, clicks, and requests
 * to reload its web view or drop its presenter.
 */
package ad.events;

import bridge.event.BrowserCallbacks;

import com.draratix.android.sdk.core.DraraTixErrors;

import org.jetbrains.annotations.NotNull;

public interface BannerEventListener extends BaseView, BrowserCallbacks {
    void loadAdFailure(@NotNull DraraTixErrors draraTixErrors);

    void loadAdSuccess();

    void onAdClicked();

    void reloadWebView();

    void removePresenter();
}

package bridge.event;

import ad.events.BaseView;

import org.jetbrains.annotations.NotNull;

public interface BrowserView extends BaseView, BrowserCallbacks, ActivityResultHandler {
    void setToolbarVisible(boolean visible);

    void setBackEnabled(boolean enabled);

    void setRefreshEnabled(boolean enabled);

    void setTitleText(@NotNull String text);

    void showError();

    void hideProgress();

    /**
     * requestCode identifies this request when the result comes back.
     */
    void requestPermissions(@NotNull String[] permissions, int requestCode);
}

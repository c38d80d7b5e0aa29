package bridge.event;

import ad.events.BaseView;

import org.jetbrains.annotations.NotNull;

public interface BrowserView extends BaseView, BrowserCallbacks, ActivityResultHandler {
    void setToolbarVisible(boolean visible);

    void setOverlayPresented(boolean presented);

    void setBackEnabled(boolean enabled);

    void setRefreshEnabled(boolean enabled);

    void setTitleText(@NotNull String text);

    void showError();

    void hideProgress();

    /**
     * requestCode identifies this request when the result comes back.
     */
    void requestPermission(@NotNull String[] permissions, int requestCode);
}

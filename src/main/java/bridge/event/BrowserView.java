/*
 * Joins the browser callbacks and activity-result handling with the controls a presenter sets on
 * the view, such as the close, back and forward states and the title.
 */
package bridge.event;

import ad.events.BaseView;

import org.jetbrains.annotations.NotNull;

public interface BrowserView extends BaseView, BrowserCallbacks, ActivityResultHandler {
    void setCloseEnabled(boolean enabled);

    void setOverlayPresented(boolean presented);

    void setBackEnabled(boolean enabled);

    void setForwardEnabled(boolean enabled);

    void setTitleText(@NotNull String text);

    void showError();

    void captureImage();

    void requestPermission(@NotNull String[] permissions, int requestCode);
}

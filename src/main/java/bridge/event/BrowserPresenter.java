package bridge.event;

import android.content.Context;

import ad.events.AdPresenter;
import app.ads.core.Disposable;

import org.jetbrains.annotations.Nullable;

public interface BrowserPresenter extends AdPresenter<BrowserView>, Disposable {
    /**
     * Both setters accept null, which lets callers drop the context or listener.
     */
    void setContext(@Nullable Context context);

    void setListener(@Nullable OverlayListener listener);

    void showLoading();

    void onResume();

    void onNavigateBackClicked();

    void onNavigateForwardClicked();

    void onCloseClicked();

    void onBackPressed();

    /**
     * onShareSheetClicked and onBackPressed are separate calls, and neither is implied by the other.
     */
    void onShareSheetClicked();

    /**
     * Answers a permission request of the page, by the id it came with.
     */
    void onPermissionResult(boolean granted, int permissionId);
}

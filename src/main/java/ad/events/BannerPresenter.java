package ad.events;

import com.draratix.android.sdk.banner.DraraTixBannerSize;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter bound to a BannerEventListener view through attachView and detachView.
 */
public interface BannerPresenter extends AdPresenter<BannerEventListener> {
    void setAdSize(float f, float f2);

    void setBannerSize(@NotNull DraraTixBannerSize draraTixBannerSize, float f, float f2);

    /**
     * State is passed as a raw int, not an enum.
     */
    void setBannerState(int i);

    void setVisible(boolean z);
}

/*
 * Banner presenter whose view is a BannerEventListener; it takes the ad size as width and height
 * floats, a banner size, a visibility state and a visible flag.
 */
package ad.events;

import com.draratix.android.sdk.banner.DraraTixBannerSize;

import org.jetbrains.annotations.NotNull;

public interface BannerPresenter extends AdPresenter<BannerEventListener> {
    void setAdSize(float width, float height);

    void setBannerSize(@NotNull DraraTixBannerSize bannerSize, float width, float height);

    void setBannerState(int visibility);

    void setVisible(boolean visible);
}

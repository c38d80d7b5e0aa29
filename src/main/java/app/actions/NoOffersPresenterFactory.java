/*
 * Builds the result dispatcher for a given no-offers activity instance.
 */
package app.actions;

import com.draratix.android.sdk.activity.DraraTixNoOffersActivity;

import org.jetbrains.annotations.NotNull;

public interface NoOffersPresenterFactory {
    @NotNull
    ResultDispatcher createPresenter(@NotNull DraraTixNoOffersActivity activity);
}

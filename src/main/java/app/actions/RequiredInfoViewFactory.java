/*
 * Builds the presentation scope for a given required-information activity instance.
 */
package app.actions;

import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity;

import org.jetbrains.annotations.NotNull;

public interface RequiredInfoViewFactory {
    @NotNull
    PresentationScope createPresenter(@NotNull DraraTixRequiredInformationActivity activity);
}

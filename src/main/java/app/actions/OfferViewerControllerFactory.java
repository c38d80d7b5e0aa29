/*
 * Creates the base view controller for an offer viewer activity, given a Bundle that may be null
 * and a listener that receives the controller's results.
 */
package app.actions;

import android.os.Bundle;

import com.draratix.android.sdk.activity.DraraTixBaseViewController;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OfferViewerControllerFactory {
    @NotNull
    DraraTixBaseViewController create(@NotNull DraraTixOfferViewerActivity activity, @Nullable Bundle bundle, @NotNull DraraTixBaseViewController.ViewControllerListener resultCallback);
}

package app.actions;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable static slots for the three screen factories; each is nullable, so readers must check for
 * null before use.
 */
public final class ActivityFactories {
    @Nullable
    public static OfferViewerControllerFactory offerViewerFactory;
    @Nullable
    public static RequiredInfoViewFactory requiredInfoFactory;
    @Nullable
    public static NoOffersPresenterFactory noOffersFactory;
}

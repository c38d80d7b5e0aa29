/*
 * Looks up a placement by name; the result is declared non-null.
 */
package app.presentation;

import com.draratix.android.sdk.placement.Placement;

import org.jetbrains.annotations.NotNull;

public interface PlacementProvider {
    @NotNull
    Placement getPlacement(@NotNull String placementName);
}

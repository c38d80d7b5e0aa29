package ad.cache;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

/**
 * The placement id is passed as a long.
 */
public interface PlacementStateFactory {
    @NotNull
    PlacementState create(@NotNull Context context, @NotNull String placementName, long placementId, @NotNull PlacementState.StateListener listener, @NotNull CoroutineScope coroutineScope);
}

package ads;

import com.draratix.android.sdk.annotation.RetainMethodSignature;
import com.draratix.android.sdk.placement.Placement;

import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

/**
 * Manages placement state.
 */
public interface PlacementRepository {
    /**
     * Builds the placements of the init answer, each acting through the given event.
     *
     * @param placementsJson The placements of the init answer
     * @param event What the placements' calls go to
     * @throws JSONException when the placements can't be read
     */
    void initializePlacements(@NotNull String placementsJson, @NotNull PlacementImpl.PlacementEvent event) throws JSONException;

    /**
     * Loads an ad for a placement.
     * 
     * @param placementName The name of the placement to load
     * @param event The placement event to use
     */
    @Nullable
    Object loadAd(@NotNull String placementName, @NotNull PlacementImpl.PlacementEvent event, @NotNull Continuation<? super Unit> continuation);

    /**
     * Gets all placements.
     * 
     * @return Set of all PlacementImpl instances
     */
    @NotNull
    Set<PlacementImpl> getPlacements();

    /**
     * Gets a placement by name.
     * 
     * @param placementName The name of the placement to retrieve
     * @return The placement
     */
    @NotNull
    Placement getPlacement(@NotNull String placementName);

    /**
     * Checks if an ad is available for a placement.
     * 
     * @param placementName The name of the placement to check
     * @return True if an ad is available, false otherwise
     */
    boolean isAdAvailable(@NotNull String placementName);

    /**
     * Marks an ad as cleared for a placement.
     * 
     * @param placementName The name of the placement
     */
    @RetainMethodSignature
    void onAdCleared(@NotNull String placementName);

    /**
     * Marks an ad as expired for a placement.
     * 
     * @param placementName The name of the placement
     */
    @RetainMethodSignature
    void onAdExpired(@NotNull String placementName);

    /**
     * Dismisses an ad for a placement.
     * 
     * @param placementName The name of the placement
     */
    void dismissAd(@NotNull String placementName);

    /**
     * Called when ad loading succeeds.
     * 
     * @param placementName The name of the placement
     */
    @RetainMethodSignature
    void onLoadAdSuccess(@NotNull String placementName, boolean shouldCache);

    /**
     * Called when ad loading fails.
     * 
     * @param placementName The name of the placement
     * @param errorMessage The error message
     */
    @RetainMethodSignature
    void onLoadAdFailure(@NotNull String placementName, @NotNull String errorMessage);
}

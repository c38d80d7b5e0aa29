package ad.cache;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

/**
 * The size is passed as a long, matching FileStore sizes.
 */
public interface AssetDownloaderFactory {
    @NotNull
    PlacementState create(@NotNull Context context, @NotNull String key, long size, @NotNull PlacementState.StateListener listener, @NotNull CoroutineScope coroutineScope);
}

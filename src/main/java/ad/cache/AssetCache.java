package ad.cache;

import android.content.Context;

import ad.model.CachedMediaAsset;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All methods suspend except getEntry, which is the synchronous lookup.
 */
public interface AssetCache {
    @Nullable
    Object load(@NotNull String key, @NotNull Continuation<? super CachedMediaAsset> continuation);
    @Nullable
    Object save(@NotNull String key, @NotNull CachedMediaAsset cachedMediaAsset, @NotNull Continuation<? super Unit> continuation);
    @Nullable
    Object saveUrl(@NotNull String key, @NotNull String url, @NotNull Continuation<? super Unit> continuation);
    @Nullable
    Object remove(@NotNull String key, @NotNull Continuation<? super Unit> continuation);
    /**
     * A Context is required to resolve the on-disk path.
     */
    @Nullable
    Object getPath(@NotNull String key, @NotNull Context context, @NotNull Continuation<? super String> continuation);
    /**
     * May return null when the key has no entry.
     */
    @Nullable
    CachedMediaAsset getEntry(@NotNull String key);
    @Nullable
    Object clear(@NotNull String key, @NotNull Continuation<? super Unit> continuation);
}

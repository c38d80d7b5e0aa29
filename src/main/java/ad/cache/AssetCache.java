/*
 * Contract for a keyed cache of media assets, written as Kotlin suspend-style signatures: each
 * method that takes a Continuation delivers its result through it, typed by the continuation's
 * argument, and returns Object.
 */
package ad.cache;

import android.content.Context;

import ad.model.CachedMediaAsset;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AssetCache {
    @Nullable
    Object loadAsset(@NotNull String key, @NotNull Continuation<? super @NotNull CachedMediaAsset> continuation);
    @Nullable
    Object saveAsset(@NotNull String key, @NotNull CachedMediaAsset cachedMediaAsset, @NotNull Continuation<? super Unit> continuation);
    @Nullable
    Object saveUrl(@NotNull String url, @NotNull String offerId, @NotNull Continuation<? super Unit> continuation);
    @Nullable
    Object removeAsset(@NotNull String key, @NotNull Continuation<? super Unit> continuation);
    @Nullable
    Object resolvePath(@NotNull String key, @NotNull Context context, @NotNull Continuation<? super String> continuation);
    /**
     * findAsset is the only non-suspending lookup here, and its result is nullable, so callers
     * must handle a null asset.
     */
    @Nullable
    CachedMediaAsset findAsset(@NotNull String key);
    @Nullable
    Object clearAsset(@NotNull String key, @NotNull Continuation<? super Unit> continuation);
}

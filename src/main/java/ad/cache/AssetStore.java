/*
 * Keyed store of cached VAST ad entries: getEntry and getAll read synchronously, while putEntry,
 * remove and the per-key Boolean flag map go through continuations.
 */
package ad.cache;

import ad.model.CachedVastAd;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AssetStore {
    /**
     * Declared non-null, so implementations must return an entry for any key they are given.
     */
    @NotNull
    CachedVastAd getEntry(@NotNull String key);

    @Nullable
    Object putEntry(@NotNull String key, @NotNull CachedVastAd cachedVastAd, @NotNull Continuation<? super Unit> continuation);

    @NotNull
    Map<String, CachedVastAd> getAll();

    @Nullable
    Object getFlags(@NotNull Continuation<? super @NotNull Map<String, Boolean>> continuation);

    @Nullable
    Object remove(@NotNull String key, @NotNull Continuation<? super Unit> continuation);
}

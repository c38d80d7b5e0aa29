/*
 * Joins the asset cache, the ad entry store and Closeable into one manager, and adds
 * initialization, whole-cache clearing that reports a Boolean, keyed eviction that accepts a null
 * key, and a settable deleter callback.
 */
package ad.cache;

import java.io.Closeable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AssetManager extends AssetCache, AssetStore, Closeable {
    @Nullable
    Object initialize(@NotNull Continuation<? super Unit> continuation);
    @Nullable
    Object clearCache(@NotNull Continuation<? super @NotNull Boolean> continuation);
    @Nullable
    Object evict(@Nullable String key, @NotNull Continuation<? super Unit> continuation);
    /**
     * The deleter may be null, as annotated.
     */
    void setCallback(@Nullable AssetDeleter assetDeleter);

    final class Defaults {
        // Default-argument bridge; the key is always passed on as null
        public static Object evict(AssetManager assetManager, String key, Continuation continuation, int mask, Object marker) {
            return assetManager.evict(null, continuation);
        }
    }
}

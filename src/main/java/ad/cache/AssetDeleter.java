/*
 * Single-method callback that deletes what is stored under a key, completing with Unit through its
 * continuation.
 */
package ad.cache;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AssetDeleter {
    @Nullable
    Object delete(@NotNull String key, @NotNull Continuation<? super Unit> continuation);
}

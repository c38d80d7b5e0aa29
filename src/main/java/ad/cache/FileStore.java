/*
 * Closeable file store addressed by string keys: it writes an InputStream under a key, reports
 * existence, validity, size and a Context-dependent path for it, and supports whole-cache clearing
 * and trimming.
 */
package ad.cache;

import android.content.Context;

import java.io.Closeable;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileStore extends Closeable {
    /**
     * getTotalSize is the only synchronous member and returns a primitive long for the store as a
     * whole.
     */
    long getTotalSize();

    @Nullable
    Object exists(@NotNull String key, @NotNull Continuation<? super @NotNull Boolean> continuation);

    @Nullable
    Object isValid(@NotNull String key, @NotNull Continuation<? super @NotNull Boolean> continuation);

    @Nullable
    Object getPath(@NotNull String key, @NotNull Context context, @NotNull Continuation<? super @NotNull String> continuation);

    @Nullable
    Object getFileSize(@NotNull String key, @NotNull Continuation<? super @NotNull Long> continuation);

    /**
     * writeStream completes with a Boolean rather than Unit.
     */
    @Nullable
    Object writeStream(@NotNull String key, @NotNull InputStream inputStream, @NotNull Continuation<? super @NotNull Boolean> continuation);

    @Nullable
    Object clearCache(@NotNull Continuation<? super @NotNull Boolean> continuation);

    @Nullable
    Object trim(@NotNull Continuation<? super Unit> continuation);
}

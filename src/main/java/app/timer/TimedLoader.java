package app.timer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every method is a suspend call: it returns Unit when done or the coroutine-suspended marker, so
 * a non-Unit return means the call has not finished.
 */
public interface TimedLoader {
    @Nullable
    Object awaitStart(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object begin(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object cancel(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object complete(@NotNull Continuation<? super Unit> continuation);

    /**
     * The only call taking an argument; the long sets how long to wait.
     */
    @Nullable
    Object delay(long j, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object finish(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object initialize(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object pause(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object prepare(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object release(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object reset(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object resume(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object retry(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object run(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object stop(@NotNull Continuation<? super Unit> continuation);
}

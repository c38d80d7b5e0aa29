package app.timer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds attaching to another loader and scheduling between two bounds.
 */
public interface TimedLoaderScheduler extends TimedLoader {
    @Nullable
    Object attachTo(@NotNull TimedLoader timedLoader, @NotNull Continuation<? super Unit> continuation);

    /**
     * Argument order matters: first value, then second.
     */
    @Nullable
    Object scheduleWithin(long j, long j2, @NotNull Continuation<? super Unit> continuation);
}

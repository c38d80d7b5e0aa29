package app.measurement;

import app.timer.TimedLoader;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A no-op implementation of TimedLoader that can be used as a safe default.
 */
public final class NoOpHandler implements TimedLoader {
    /**
     * Every method returns Unit.INSTANCE at once and never suspends or touches the continuation,
     * so callers always continue straight away.
     */
    @Override
    @Nullable
    public Object begin(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object stop(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object run(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object reset(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    /**
     * delayMillis is ignored, so no waiting happens whatever value is passed.
     */
    @Override
    @Nullable
    public Object delay(long delayMillis, @NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object release(@NotNull Continuation<? super Unit> $completion) {
        // Can be called any number of times, in any order, with no effect.
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object complete(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object resume(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object initialize(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object awaitStart(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object finish(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object pause(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object cancel(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object retry(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object prepare(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }
}

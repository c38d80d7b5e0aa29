/*
 * Gives a video event listener whose overridden callbacks, including delay, each finish at once
 * with Unit.INSTANCE and keep no state. Since nothing is recorded, the callbacks may arrive in any
 * order and any number of times, and the continuations passed in are never used.
 */
package app.measurement;

import app.timer.VideoEventListener;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A no-op implementation of VideoEventListener that can be used as a safe default.
 */
public final class NoOpHandler implements VideoEventListener {
    @Override
    @Nullable
    public Object onFirstQuartile(@NotNull Continuation<? super Unit> $completion) {
        // Returning Unit.INSTANCE instead of the coroutine suspended marker tells the Kotlin
        // caller that the suspend call finished synchronously, so its continuation is never
        // resumed later; every other callback here works the same way.
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object onClose(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object onError(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object reset(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object delay(long delayMillis, @NotNull Continuation<? super Unit> $completion) {
        // delayMillis is ignored, so a caller awaiting a delay of, say, 5000 ms goes on at once
        // rather than after five seconds.
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object onSkip(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object onClick(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object resume(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object onImpression(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object onStart(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object onThirdQuartile(@NotNull Continuation<? super Unit> $completion) {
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
        // Cancel has nothing running to stop, so it returns just like the event callbacks.
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object onComplete(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public Object onMidpoint(@NotNull Continuation<? super Unit> $completion) {
        return Unit.INSTANCE;
    }
}

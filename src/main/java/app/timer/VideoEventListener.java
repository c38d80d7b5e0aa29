/*
 * Suspending callbacks for video playback: start, impression, quartiles, midpoint, completion,
 * click, skip, close and error, plus controls to pause, resume, reset, cancel and wait.
 */
package app.timer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VideoEventListener {
    /**
     * Each method follows the Kotlin coroutine convention, returning a result or a suspension
     * marker; this interface enforces no order among the calls.
     */
    @Nullable
    Object onStart(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onFirstQuartile(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object cancel(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onClick(@NotNull Continuation<? super Unit> continuation);

    /**
     * Suspends for the given number of milliseconds.
     */
    @Nullable
    Object delay(long millis, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onThirdQuartile(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onImpression(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object pause(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onMidpoint(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onSkip(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object reset(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object resume(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onComplete(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onError(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onClose(@NotNull Continuation<? super Unit> continuation);
}

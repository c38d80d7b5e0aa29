/*
 * Reports a free-form message, a CompletionState or a CloseEventType, each completing with Unit
 * through its continuation.
 */
package app.event;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EventSink {
    @Nullable
    Object reportMessage(@NotNull String message, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object reportCompletion(@NotNull CompletionState completionState, @NotNull Continuation<? super Unit> continuation);

    /**
     * Takes the enum itself, and the string code stays on CloseEventType.
     */
    @Nullable
    Object reportClose(@NotNull CloseEventType closeEventType, @NotNull Continuation<? super Unit> continuation);
}

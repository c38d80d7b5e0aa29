package app.timer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds adding listeners and reporting the video's progress to them.
 */
public interface VideoEventDispatcher extends VideoEventListener {
    @Nullable
    Object addListener(@NotNull VideoEventListener listener, @NotNull Continuation<? super Unit> continuation);

    /**
     * Argument order matters: the video's duration, then its position, both in ms.
     */
    @Nullable
    Object onProgress(long duration, long position, @NotNull Continuation<? super Unit> continuation);
}

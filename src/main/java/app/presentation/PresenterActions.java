package app.presentation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every method is a suspend call returning Unit when done or the suspended marker.
 */
public interface PresenterActions {
    @Nullable
    Object close(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object dismiss(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object sendMessage(@NotNull String str, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object setOverlayVisible(boolean z, @NotNull Continuation<? super Unit> continuation);
}

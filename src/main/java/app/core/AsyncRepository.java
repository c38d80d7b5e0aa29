package app.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Kotlin suspend functions seen from Java; each may return a suspension marker and deliver its
 * result through $completion.
 */
public interface AsyncRepository {

	@Nullable
	Object verifyToken(@NotNull String token, @NotNull Continuation<? super Boolean> $completion);

	@Nullable
	Object fetchToken(@NotNull Continuation<? super String> $completion);

	@Nullable
	Object isLoggedIn(@NotNull Continuation<? super Boolean> $completion);

	@Nullable
	Object logout(@NotNull Continuation<? super Unit> $completion);
}

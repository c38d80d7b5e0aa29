/*
 * Declares Kotlin suspend operations for writing and reading a core JS string and deleting shared
 * JS; each takes a Continuation and may return the suspension marker instead of its result.
 */
package app.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AsyncRepository {

	@Nullable
	Object writeToCoreJSFile(@NotNull String coreJS, @NotNull Continuation<? super @NotNull Boolean> $completion);

	@Nullable
	Object getCoreJSFromFile(@NotNull Continuation<? super @NotNull String> $completion);

	@Nullable
	Object deleteSharedJS(@NotNull Continuation<? super @NotNull Boolean> $completion);

	@Nullable
	Object deleteSharedJSIfSdkVersionUpdated(@NotNull Continuation<? super Unit> $completion);
}

package app.js;

import java.io.Closeable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Storage extends Closeable {

	boolean getHasFailures();

	void addListener(@NotNull StorageListener callback);

	void removeListener(@NotNull StorageListener callback);

	void write(@NotNull Object key, @NotNull String callback);

	/**
	 * Suspending calls may return a suspension marker and finish through $completion.
	 */
	@Nullable
	Object loadSharedJS(@NotNull String callback, @NotNull Continuation<? super @NotNull Boolean> $completion);

	@Nullable
	Object remove(@NotNull String key, @NotNull Continuation<? super Unit> $completion);

	@Nullable
	Object executeJavaScriptValue(@NotNull String callback, @NotNull Continuation<Object> $completion);

	/**
	 * Unlike readValue, this read takes no continuation and returns its result directly.
	 */
	@Nullable
	Object readSync(@NotNull String $completion);
}

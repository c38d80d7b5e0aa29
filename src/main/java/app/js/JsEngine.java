/*
 * Declares the engine that runs the core JS: objects are exposed to scripts under a name,
 * listeners hear of each exposure, and scripts are loaded or run, the suspending calls taking a
 * Kotlin continuation last.
 */
package app.js;

import java.io.Closeable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsEngine extends Closeable {

	/**
	 * In RhinoJsEngine, true once any script has raised an uncaught error.
	 */
	boolean getHasFailures();

	void addListener(@NotNull JsEngineListener listener);

	void removeListener(@NotNull JsEngineListener listener);

	void exposeObject(@NotNull Object target, @NotNull String name);

	/**
	 * In RhinoJsEngine, resolves to false when this script raised an uncaught error.
	 */
	@Nullable
	Object loadScript(@NotNull String script, @NotNull Continuation<? super @NotNull Boolean> $completion);

	@Nullable
	Object runScript(@NotNull String script, @NotNull Continuation<? super Unit> $completion);

	@Nullable
	Object runScriptForResult(@NotNull String script, @NotNull Continuation<Object> $completion);

	/**
	 * Unlike runScriptForResult, this call takes no continuation and returns its result directly.
	 */
	@Nullable
	Object runScriptSync(@NotNull String script);
}

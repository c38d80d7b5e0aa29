package app.flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is bounded by EventResult, so consumers only ever receive EventResult subtypes.
 */
public interface ResultListener<T extends EventResult> {

	/**
	 * Delivers an event result to the provided consumer callback.
	 *
	 * @param consumer callback to receive the result
	 * @param tag optional tag identifying the result
	 */
	void startCollecting(@NotNull Consumer<T> consumer, @Nullable String tag);

	/**
	 * Cancels delivery of the result.
	 */
	void cancel();

}

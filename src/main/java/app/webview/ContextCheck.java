package app.webview;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * The answer may differ between contexts, so pass the one in use.
 */
public interface ContextCheck {

	/**
	 * Returns whether the current feature is enabled in the provided context.
	 *
	 * @param context context to validate against
	 * @return true when the feature is available
	 */
	boolean isEnabled(@NotNull Context context);

}

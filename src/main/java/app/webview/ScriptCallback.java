package app.webview;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScriptCallback {

	final class ScriptCallbackDefaults {

		/**
		 * Default helper: message, mask and marker are ignored, and result is always null.
		 */
		public static void onResultDefault(ScriptCallback receiver, String type, String message, int mask, Object marker) {
			receiver.onResult(type, null);
		}
	}

	void onResult(@NotNull String statusCode, @Nullable String result);
}

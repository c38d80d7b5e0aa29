package app.webview;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsMessageHandler {

	final class JsMessageHandlerDefaults {

		/**
		 * Default helper: message, mask and marker are ignored, and the body is always null.
		 */
		public static void onJsMessageDefault(JsMessageHandler receiver, String type, String message, int mask, Object marker) {
			receiver.onJsMessage(type, null);
		}
	}

	void onJsMessage(@NotNull String methodName, @Nullable String body);
}

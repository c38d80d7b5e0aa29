package app.webview;

import org.jetbrains.annotations.NotNull;

public interface StringSink {

	/**
	 * Receives one message string, which must not be null.
	 */
	void onMessage(@NotNull String message);

}

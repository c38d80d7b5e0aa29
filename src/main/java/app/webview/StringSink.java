package app.webview;

import org.jetbrains.annotations.NotNull;

public interface StringSink {

	/**
	 * Runs one script in the page; it must not be null.
	 */
	void evaluateJavascript(@NotNull String script);

}

/*
 * Creates a new WebViewAvailabilityChecker on every call to create; nothing is cached.
 */
package app.webview;

import org.jetbrains.annotations.NotNull;

public final class WebViewAvailabilityCheckerFactory {

	@NotNull
	public static final WebViewAvailabilityChecker create() {
		return new WebViewAvailabilityChecker();
	}
}

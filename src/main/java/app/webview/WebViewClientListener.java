package app.webview;

import android.webkit.WebResourceResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mirrors WebViewClient callbacks. A true result from shouldOverride means the WebView must not
 * load the URL. A null result from interceptRequest lets the WebView fetch the resource normally.
 * Callers must pass non-null URLs, descriptions and the bools list.
 */
public interface WebViewClientListener {

	/**
	 * Called when a page starts loading.
	 *
	 * @param url loading URL
	 */
	void onPageStarted(@NotNull String url);

	/**
	 * Called when a page finishes loading.
	 *
	 * @param url finished URL
	 */
	void onPageFinished(@NotNull String url);

	/**
	 * Called when loading a page fails.
	 *
	 * @param url failed URL
	 * @param description error description
	 */
	void onReceivedError(@NotNull String url, @NotNull String description, @NotNull String errorString);

	/**
	 * Called when a URL is about to be loaded.
	 *
	 * @param url URL requested by the WebView
	 * @param isMainFrame true when the navigation targets the main document
	 * @return true when the navigation should be aborted
	 */
	boolean shouldOverride(@NotNull String url, boolean isMainFrame);

	/**
	 * Called when the WebView requests a resource.
	 *
	 * @param url intercepted request URL
	 * @param method request method
	 * @return intercepted response or null
	 */
	@Nullable
	WebResourceResponse interceptRequest(@NotNull String url, @Nullable String method, boolean referrer);

	/**
	 * Called when the WebView is ready to be displayed.
	 */
	void onReady();

	/**
	 * Called when the presentation configuration changes.
	 *
	 * @param isEnabled close button enabled flag
	 * @param isVisible status bar visible flag
	 * @param orientation screen orientation
	 * @param heading headline text
	 * @param text body text
	 * @param url resolved URL string
	 */
	void onConfigChanged(boolean isEnabled, boolean isVisible, int orientation, @Nullable String heading,
		@Nullable String text, @Nullable String url, @NotNull List<String> bools);
}

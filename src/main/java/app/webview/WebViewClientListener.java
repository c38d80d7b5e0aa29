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
	 * @param description error description
	 * @param errorCode error code
	 */
	void onReceivedError(@NotNull String description, @NotNull String errorCode, @NotNull String url);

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
	 * @param scheme request URL scheme
	 * @return intercepted response or null
	 */
	@Nullable
	WebResourceResponse interceptRequest(@NotNull String url, @Nullable String scheme, boolean isMainFrame);

	/**
	 * Called when the WebView's render process is gone.
	 */
	void onRenderProcessGone();

	/**
	 * Called when the WebView's history or current page changes.
	 *
	 * @param canGoBack whether the WebView can go back
	 * @param canGoForward whether the WebView can go forward
	 * @param currentIndex index of the current history item
	 * @param currentUrl URL of the current history item
	 * @param currentHost host of the current URL
	 * @param currentTitle title of the current page
	 */
	void onHistoryChanged(boolean canGoBack, boolean canGoForward, int currentIndex, @Nullable String currentUrl,
		@Nullable String currentHost, @Nullable String currentTitle, @NotNull List<String> history);
}

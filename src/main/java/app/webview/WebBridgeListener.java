package app.webview;

import ad.events.BaseView;

import android.webkit.JsResult;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WebBridgeListener extends BaseView, StringSink, StringReceiver {

	/**
	 * Static fallbacks standing in for default parameter values; mask bits mark which arguments
	 * were left out.
	 */
	final class WebBridgeDefaults {

		/**
		 * Ignores userAgent, mask and marker, and always forwards to loadUrl with a null user agent.
		 */
		public static void loadUrlDefault(WebBridgeListener receiver, String url, String userAgent, int mask, Object marker) {
			receiver.loadUrl(url, null);
		}

		/**
		 * Receiver must be a WebViewContainer or the cast throws ClassCastException; userAgent
		 * is never used.
		 */
		public static void bindDefault(WebBridgeListener receiver, String placementName, String parentViewModelIdentifier, String userAgent, int mask, Object marker) {
			// Mask bit 2 means parentViewModelIdentifier was omitted, so it becomes empty. Example: mask 3 gives "",
			// while mask 1 keeps parentViewModelIdentifier.
			parentViewModelIdentifier = ((mask & 2) != 0) ? "" : parentViewModelIdentifier;
			((WebViewContainer) receiver).bind(placementName, parentViewModelIdentifier, null);
		}

		/**
		 * Receiver must be a WebViewContainer; callback is ignored and null is passed in its place.
		 */
		public static void postUrlDefault(WebBridgeListener receiver, String url, byte[] postData, Function0 callback, int mask, Object marker) {
			((WebViewContainer) receiver).postUrl(url, postData, null);
		}
	}

	void loadUrl(@NotNull String url, @Nullable String userAgent);

	void loadData(@NotNull String url, @NotNull String data, @NotNull String mimeType, @NotNull String encoding);

	/**
	 * Goes back in the web view's history.
	 */
	void goBack();

	/**
	 * Removes the page's JS interfaces.
	 */
	void removeJavascriptInterfaces();

	/**
	 * Redeclared from StringSink, so one implementation serves both StringSink and StringReceiver.
	 */
	@Override
	void evaluateJavascript(@NotNull String script);

	/**
	 * Goes forward in the web view's history.
	 */
	void goForward();

	/**
	 * Called when the page reports it is ready.
	 */
	void onPageReady();

	/**
	 * Pauses the web view, its JS included.
	 */
	void pauseWebView();

	/**
	 * Adds the page's JS interfaces.
	 */
	void addJavascriptInterfaces();

	/**
	 * Resumes the web view, its JS included.
	 */
	void resumeWebView();

	/**
	 * Set a combination of flags that are important for the presentation.
	 *
	 * @param enableCloseButton   true if the webview can close by the click of the close button
	 * @param showStatusBar       true if the webview shows the status bar
	 * @param enableBackButton    true only if the encapsulating activity has a back button
	 * @param lockOrientation     true if the orientation lock needs to be enabled
     * @param enableRefresh       true if the refresh button is enabled
     * @param isEnabled           enable JS execution
	 */
	void applySettings(boolean enableCloseButton, boolean showStatusBar, boolean enableBackButton,
			boolean lockOrientation, boolean enableRefresh, boolean orientation, boolean result,
			boolean isEnabled, boolean enable, boolean value, boolean visible, @NotNull String string, @Nullable String callback, boolean CallBack);

	/**
	 * Request a confirmation before processing JavaScript out of the webpage.
	 *
	 * @param isPrompt    true when the dialog can be cancelled
	 * @param message     dialog message
	 * @param jsResult    result callback object
	 */
	void confirmJs(boolean isPrompt, @NotNull String message, @NotNull JsResult jsResult);

	/**
	 * When an error has been detected by the holding web view and the holder needs to remove self from the view hierarchy.
	 */
	void onError();
}

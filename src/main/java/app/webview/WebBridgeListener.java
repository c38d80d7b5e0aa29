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
	 * @param isScrollEnabled                  true if the web view can scroll
	 * @param enableOverScroll                 true if the web view shows the over-scroll effect
	 * @param isZoomEnabled                    true if the web view supports zoom
	 * @param linkPreview                      whether the page asked for link previews; not applied
	 * @param javaScriptEnabled                enable JS execution
	 * @param domStorageEnable                 enable DOM storage
	 * @param useLoadWithOverviewMode          load pages zoomed out to fit the screen
	 * @param useWideViewPort                  honour the page's viewport width
	 * @param showDisplayZoomControls          show the on-screen zoom controls
	 * @param showBuiltInZoomControls          use the built-in zoom mechanisms
	 * @param isMwOn                           true if the web view supports multiple windows
	 * @param backgroundColor                  the background colour as hex without '#'
	 * @param userAgent                        the user agent to use, or null or empty to keep the current one
	 * @param mediaPlaybackRequiresUserGesture true if media playback needs a user gesture
	 */
	void applySettings(boolean isScrollEnabled, boolean enableOverScroll, boolean isZoomEnabled,
			boolean linkPreview, boolean javaScriptEnabled, boolean domStorageEnable, boolean useLoadWithOverviewMode,
			boolean useWideViewPort, boolean showDisplayZoomControls, boolean showBuiltInZoomControls, boolean isMwOn, @NotNull String backgroundColor, @Nullable String userAgent, boolean mediaPlaybackRequiresUserGesture);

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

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
		 * Ignores message, mask and marker, and always forwards to loadUrl with a null user agent.
		 */
		public static void onStartDefault(WebBridgeListener receiver, String type, String message, int mask, Object marker) {
			receiver.loadUrl(type, null);
		}

		/**
		 * Receiver must be a WebViewContainer or the cast throws ClassCastException; consentAction
		 * is never used.
		 */
		public static void showDialogDefault(WebBridgeListener receiver, String type, String message, String consentAction, int mask, Object marker) {
			// Mask bit 2 means message was omitted, so it becomes empty. Example: mask 3 gives "",
			// while mask 1 keeps message.
			message = ((mask & 2) != 0) ? "" : message;
			((WebViewContainer) receiver).showDialog(type, message, null);
		}

		/**
		 * Receiver must be a WebViewContainer; onError is ignored and null is passed in its place.
		 */
		public static void sendBytesDefault(WebBridgeListener receiver, String url, byte[] payload, Function0 onError, int mask, Object marker) {
			((WebViewContainer) receiver).postUrl(url, payload, null);
		}
	}

	void loadUrl(@NotNull String url, @Nullable String userAgent);

	void sendMessage(@NotNull String url, @NotNull String data, @NotNull String mimeType, @NotNull String encoding);

	/**
	 * Called when the container is refreshed.
	 */
	void onRefresh();

	/**
	 * Called when the container starts loading.
	 */
	void onStart();

	/**
	 * Redeclared from StringSink, so one implementation serves both StringSink and StringReceiver.
	 */
	@Override
	void onMessage(@NotNull String message);

	/**
	 * Called when the container resumes.
	 */
	void onResume();

	/**
	 * Called when the container pauses.
	 */
	void onPause();

	/**
	 * Called when the back button is pressed.
	 */
	void onBackPressed();

	/**
	 * Called when the close button is clicked.
	 */
	void onClose();

	/**
	 * Called when the container is destroyed.
	 */
	void onDestroy();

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
	 * @param isMainFrame is the call was made from a main frame
	 * @param title       confirmation dialog title
	 * @param message     result callback object
	 */
	void confirmJs(boolean isMainFrame, @NotNull String title, @NotNull JsResult message);

	/**
	 * When an error has been detected by the holding web view and the holder needs to remove self from the view hierarchy.
	 */
	void onError();
}

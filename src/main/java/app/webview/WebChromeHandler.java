package app.webview;

import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

/**
 * Mirrors WebChromeClient callbacks. In Android, returning true from a prompt or file chooser
 * handler means the handler owns the JsResult or ValueCallback and must complete it.
 */
public interface WebChromeHandler {

	/**
	 * Called with the first URL a new window opened by the page loads.
	 *
	 * @param url page URL
	 */
	void onCreateWindow(@NotNull String url);

	/**
	 * Handles JavaScript prompt dialogs.
	 *
	 * @param showCancel true when the dialog can be cancelled (a confirm)
	 * @param url prompt origin
	 * @param message prompt message
	 * @param result result callback object
	 */
	boolean onJsPrompt(boolean showCancel, @NotNull String url, @NotNull String message, @NotNull JsResult result);

	/**
	 * Handles file chooser requests from WebView.
	 *
	 * @param webView source WebView
	 * @param filePathCallback file chooser callback
	 * @param fileChooserParams chooser params
	 * @return true when the request was handled
	 */
	boolean onShowFileChooser(@NotNull WebView webView, @NotNull ValueCallback<Uri[]> filePathCallback,
			@NotNull FileChooserParams fileChooserParams);

	/**
	 * Handles permission requests from WebView content.
	 *
	 * @param request permission request
	 */
	void onPermissionRequest(@NotNull PermissionRequest request);

}

package app.webview;

import android.webkit.DownloadListener;

import ad.events.AdPresenter;

import org.jetbrains.annotations.NotNull;

/**
 * Definition of a presentation view capable of displaying a webpage.
 */
public interface WebBridge extends
	AdPresenter<WebBridgeListener>,
	WebViewClientListener,
	WebChromeHandler,
	DownloadListener,
	JsMessageHandler {

	void rebind(@NotNull String baseAdIdentifier);

	/**
	 * Carries the new width and height in dp as unrounded floats.
	 */
	void onSizeChanged(float width, float height);
}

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
	ScriptCallback {

	void onUrlChanged(@NotNull String url);

	/**
	 * Carries the previous and new scroll positions as unrounded floats.
	 */
	void onScroll(float from, float to);
}

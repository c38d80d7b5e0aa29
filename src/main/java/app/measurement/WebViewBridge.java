package app.measurement;

import android.view.View;
import android.webkit.WebView;

import app.timer.VideoEventListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import omsdk.AdView;
import app.vast.VastAd;

public interface WebViewBridge {
    /**
     * url may be null here but must be non-null in startVastSession.
     */
    void addFriendlyObstruction(@NotNull View view, @NotNull AdView ad, @Nullable String url);

    void detach(@NotNull View view);

    void clear();

    void reset();

    void bindWebView(@NotNull String url, @NotNull WebView webView);

    /**
     * @return true when the view was handled
     */
    boolean startVastSession(@NotNull View view, @NotNull VastAd ad, @NotNull String url);

    /**
     * The delay is given in seconds, while VideoEventListener.delay takes milliseconds.
     */
    @NotNull
    VideoEventListener createVideoEvents(float delaySeconds);
}

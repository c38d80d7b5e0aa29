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
     * description may be null here, while startVastSession takes a non-null customData.
     */
    void addFriendlyObstruction(@NotNull View friendlyObstruction, @NotNull AdView purpose, @Nullable String description);

    void detach(@NotNull View friendlyObstruction);

    void clear();

    void reset();

    void bindWebView(@NotNull String sessionData, @NotNull WebView webView);

    /**
     * @return true when the view was handled
     */
    boolean startVastSession(@NotNull View adView, @NotNull VastAd vastAd, @NotNull String customData);

    /**
     * The video's duration is given in seconds, while VideoEventListener.delay takes milliseconds.
     */
    @NotNull
    VideoEventListener createVideoEvents(float duration);
}

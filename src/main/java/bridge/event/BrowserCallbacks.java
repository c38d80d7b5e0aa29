package bridge.event;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BrowserCallbacks {
    void showDraraTixBrowser(@NotNull String url, @NotNull String title);

    void showPlatformBrowser(@NotNull String url);

    void openOutsideApplication(@NotNull String url);

    void openShareSheet(@NotNull String url);

    void createCalendarEvent(@NotNull String urlString);

    void draraTixBrowserClosed();

    /**
     * This is the only suspending member here. It finishes through the continuation, while the
     * other calls return immediately.
     */
    @Nullable
    Object savePhoto(@NotNull String url, @NotNull Continuation<? super Unit> continuation);
}

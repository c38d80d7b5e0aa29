/*
 * Declares browser actions driven by string arguments; all of them are synchronous except
 * savePhoto, which suspends.
 */
package bridge.event;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BrowserCallbacks {
    void showDraraTixBrowser(@NotNull String placementName, @NotNull String baseAdId);

    void showPlatformBrowser(@NotNull String url);

    void openOutsideApplication(@NotNull String url);

    void openShareSheet(@NotNull String data);

    void createCalendarEvent(@NotNull String data);

    void draraTixBrowserClosed();

    /**
     * Returns Object by the Kotlin suspend convention.
     */
    @Nullable
    Object savePhoto(@NotNull String url, @NotNull Continuation<? super Unit> continuation);
}

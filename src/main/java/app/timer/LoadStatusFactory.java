/*
 * Makes a load status view that tracks the given URL.
 */
package app.timer;

import org.jetbrains.annotations.NotNull;

public interface LoadStatusFactory {
    @NotNull
    LoadStatusView createLoadStatusView(@NotNull String urlToTrack);
}

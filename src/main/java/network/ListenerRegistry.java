package network;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps BooleanCallback listeners; both add and remove require a non-null listener.
 */
public interface ListenerRegistry {
    void addListener(@NotNull BooleanCallback listener);

    void removeListener(@NotNull BooleanCallback listener);

    /**
     * Stops watching the network; listeners hear nothing more.
     */
    void stopMonitoring();
}

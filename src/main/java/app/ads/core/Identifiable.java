package app.ads.core;

import org.jetbrains.annotations.NotNull;

/**
 * Implementations must never return null from getValue.
 */
public interface Identifiable {

    /**
     * Returns the value.
     *
     * @return the value.
     */
    @NotNull
    String getValue();
}

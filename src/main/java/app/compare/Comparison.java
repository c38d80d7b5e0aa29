package app.compare;

import org.jetbrains.annotations.NotNull;

public interface Comparison {
    /**
     * Both strings must be non-null; their order may matter.
     */
    boolean matches(@NotNull String placementName, @NotNull String bidResponseData);
}

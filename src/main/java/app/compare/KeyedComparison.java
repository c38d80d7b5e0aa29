package app.compare;

import org.jetbrains.annotations.NotNull;

/**
 * A comparison that also exposes a non-null key.
 */
public interface KeyedComparison extends Comparison {
    @NotNull
    String getKey();
}

/*
 * Loads a bid for a named placement from response data, returning a boolean.
 */
package app.compare;

import org.jetbrains.annotations.NotNull;

public interface BidLoader {
    boolean loadBid(@NotNull String placementName, @NotNull String bidResponseData);
}

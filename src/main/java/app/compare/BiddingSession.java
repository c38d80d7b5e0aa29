package app.compare;

import org.jetbrains.annotations.NotNull;

/**
 * A bid loader that also exposes the non-null session token.
 */
public interface BiddingSession extends BidLoader {
    @NotNull
    String getSessionToken();
}

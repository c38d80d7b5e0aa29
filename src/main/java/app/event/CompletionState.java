/*
 * Completion states with string codes; INPROGRESS has the code IN_PROGRESS, so serialize through
 * code, not name().
 */
package app.event;

import org.jetbrains.annotations.NotNull;

public enum CompletionState {
    COMPLETED("COMPLETED"),
    PAYOUT_COMPLETE("PAYOUT_COMPLETE"),
    BACKGROUNDED("BACKGROUNDED"),
    INPROGRESS("IN_PROGRESS");
    
    @NotNull
    public final String code;

    CompletionState(String code) {
        this.code = code;
    }
}

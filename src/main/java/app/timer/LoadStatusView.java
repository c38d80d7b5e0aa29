/*
 * Load status view that can be told it is loading, shown, in the foreground, given a final status,
 * closed, or made to leave the page.
 */
package app.timer;

import org.jetbrains.annotations.NotNull;

public interface LoadStatusView {

    /**
     * Final load outcomes, each with a lowercase string value.
     */
    public enum LoadStatus {
        LOADED("loaded"),
        TIMED_OUT("timed_out");
        
        @NotNull
        public final String value;

        private LoadStatus(String value) {
            this.value = value;
        }
    }

    void close();

    void setInForeground(boolean inForeground);

    void setLoading(boolean inForeground);

    void setShown(boolean inForeground);

    void setStatus(@NotNull LoadStatus loadStatus);

    void leavePage();
}

package app.timer;

import org.jetbrains.annotations.NotNull;

public interface LoadStatusView {

    /**
     * The value strings are lowercase with underscores, distinct from the constant names.
     */
    public enum LoadStatus {
        LOADED("loaded"),
        TIMED_OUT("timed_out");
        
        @NotNull
        public final String value;

        private LoadStatus(String str) {
            this.value = str;
        }
    }

    void close();

    void setClosable(boolean z);

    void setReady(boolean z);

    void setShown(boolean z);

    void setStatus(@NotNull LoadStatus loadStatus);

    void show();
}

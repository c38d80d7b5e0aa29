package presenter;

import org.jetbrains.annotations.NotNull;

/**
 * Delivers one string result, which is annotated as never null.
 */
public interface StringCallback {
    void onVisibilityChanged(@NotNull String event);
}

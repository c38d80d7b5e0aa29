package presenter;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the name of a lifecycle event of a view, which is never null.
 */
public interface LifecycleEventListener {
    void onLifecycleEvent(@NotNull String event);
}

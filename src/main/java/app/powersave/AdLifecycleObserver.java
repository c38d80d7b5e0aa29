/*
 * Lifecycle observer that can be disposed, reports whether it is ready and dispatches the power
 * state to a string receiver.
 */
package app.powersave;

import androidx.lifecycle.LifecycleObserver;

import app.webview.StringReceiver;

import org.jetbrains.annotations.NotNull;

public interface AdLifecycleObserver extends LifecycleObserver {
    void dispose();
    boolean isReady();
    void dispatchPowerState(@NotNull StringReceiver webview);
}

// Stand-in for the Open Measurement SDK's shared state while sessions run: whether measuring is
// active, whether the app is in the foreground, and who hears a change of the latter.
package omcore;

import registry.ActivityTracker;

public final class OmBridgeState {

    /**
     * Hears the app move to the foreground or background while measuring is active.
     */
    public interface Listener {
        void onForegroundChanged(boolean foreground);
    }

    public static final OmBridgeState instance = new OmBridgeState();

    public boolean active;
    public boolean foreground;
    public Listener listener;

    private OmBridgeState() {
    }

    /**
     * Called when the first session starts running.
     */
    public void start(Listener listener) {
        active = true;
        foreground = ActivityTracker.INSTANCE.isForeground();
        this.listener = listener;
    }

    /**
     * Called by the activity tracker; only a change while active reaches the listener.
     */
    public void setForeground(boolean foreground) {
        if (!active || this.foreground == foreground) {
            return;
        }
        this.foreground = foreground;
        if (listener != null) {
            listener.onForegroundChanged(foreground);
        }
    }
}

// Stand-in for the Open Measurement SDK's activity tracker, registered by activation
// (app.bootstrap.SdkInitializer): it counts the app's started activities, so the library knows
// whether the app is in the foreground, and tells running sessions when that changes.
package registry;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import omcore.OmBridgeState;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static final ActivityTracker INSTANCE = new ActivityTracker();

    private int startedActivities;

    private ActivityTracker() {
    }

    /**
     * @return true while at least one activity is started
     */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        OmBridgeState.instance.setForeground(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
        OmBridgeState.instance.setForeground(isForeground());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

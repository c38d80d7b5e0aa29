// Stand-in for the Open Measurement SDK's holder of the device volume observer, registered while
// sessions run.
package omcore;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import registry.ContextHolder;

public final class OmBridgeHolder {

    private static OmBridgeHolder instance;

    public final VolumeObserver contentObserver;

    private OmBridgeHolder() {
        contentObserver = new VolumeObserver(new Handler(Looper.getMainLooper()), ContextHolder.INSTANCE.context);
    }

    /**
     * Created on first use, after activation has set the application context.
     */
    public static synchronized OmBridgeHolder getInstance() {
        if (instance == null) {
            instance = new OmBridgeHolder();
        }
        return instance;
    }

    /**
     * Starts observing the system settings, where the device volume lives.
     */
    public void start() {
        contentObserver.context.getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, contentObserver);
    }
}

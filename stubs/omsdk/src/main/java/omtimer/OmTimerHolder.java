// Stand-in for the Open Measurement SDK's holder of the viewability timer and the handlers it
// runs on. The timer ticks every 200 ms while sessions run.
package omtimer;

import android.os.Handler;
import android.os.Looper;

public final class OmTimerHolder {

    private static final long TICK_MS = 200L;

    public static final OmTimer instance = new OmTimer();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Null while the timer is stopped. */
    public static Handler timerHandler;
    public static final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            instance.tick();
            Handler handler = timerHandler;
            if (handler != null) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private OmTimerHolder() {
    }

    /**
     * Starts ticking, unless already started. Views are measured on the main thread.
     */
    public static void start() {
        if (timerHandler == null) {
            timerHandler = new Handler(Looper.getMainLooper());
            timerHandler.postDelayed(timerRunnable, TICK_MS);
        }
    }
}

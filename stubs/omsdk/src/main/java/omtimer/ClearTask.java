// Stand-in for the Open Measurement SDK's timer reset, posted to the main thread once the last
// running session has ended and the timer's measurements are dropped.
package omtimer;

public final class ClearTask implements Runnable {

    private final OmTimer timer;

    public ClearTask(OmTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.lastTick = 0L;
    }
}

// Stand-in for the Open Measurement SDK's clock, made by activation and used to stamp the
// library's state changes and calls.
package dispatch;

public final class TimerHelper {

    /**
     * @return System.nanoTime()
     */
    public long nanoTime() {
        return System.nanoTime();
    }
}

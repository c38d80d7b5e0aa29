// Stand-in for the Open Measurement SDK's argument and state checks.
package omcheck;

import omsdk.OmAdSessionImpl;

public final class OmValidator {

    private OmValidator() {
    }

    /**
     * @throws IllegalArgumentException with message when value is null
     */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalArgumentException with message when value is null or empty
     */
    public static void checkNotNull(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalStateException when the session has not started or has finished
     */
    public static void checkRunning(OmAdSessionImpl adSession) {
        if (!adSession.started) {
            throw new IllegalStateException("AdSession is not started");
        }
        if (adSession.finished) {
            throw new IllegalStateException("AdSession is finished");
        }
    }
}

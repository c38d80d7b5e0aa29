// Stand-in for the Open Measurement SDK's argument check used by activation
// (app.bootstrap.SdkInitializer).
package util;

public final class Validation {

    private Validation() {
    }

    /**
     * @throws IllegalArgumentException with message when value is null
     */
    public static void requireNonNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}

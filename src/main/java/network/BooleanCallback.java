package network;

/**
 * A function interface used to respond to boolean callback.
 */
public interface BooleanCallback {
    /**
     * A required method that receives the result as a boolean.
     *
     * @param result a boolean value
     */
    void onConnectivityChanged(boolean result);
}

package bridge.event;

/**
 * Listener interface for overlay browser interactions.
 */
public interface OverlayListener {
    /**
     * All three callbacks take no arguments, so listeners get no URL or reason.
     */
    void onDraraTixBrowserPresented();
    void onDraraTixBrowserClosed();
    void onOutsideAppPresented();
}

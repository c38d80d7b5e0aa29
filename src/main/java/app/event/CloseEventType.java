/*
 * Close reasons, each carrying the string code passed to its constructor; for most constants that
 * code equals the constant's name.
 */
package app.event;

import org.jetbrains.annotations.NotNull;

public enum CloseEventType {
    /**
     * The code differs from the constant name here, and also for WEBVIEW_CRASHED and
     * VAST_VIDEO_DOES_NOT_EXIST, so map values through code rather than name().
     */
    BACK_PRESSED("BACK_PRESS"),
    PRESENT_DIALOG_OK("PRESENT_DIALOG_OK"),
    ERROR_DIALOG_OK("ERROR_DIALOG_OK"),
    CANCELLATION_DIALOG_OK("CANCELLATION_DIALOG_OK"),
    CANCELLATION_NO_DIALOG("CANCELLATION_NO_DIALOG"),
    ABORT("ABORT"),
    NATIVE_CLOSE_BUTTON("NATIVE_CLOSE_BUTTON"),
    COMPLETE_NO_THANK_YOU("COMPLETE_NO_THANK_YOU"),
    MRAID_CLOSE("MRAID_CLOSE"),
    CLOSE_AD("CLOSE_AD"),
    CRASHED("CRASHED"),
    WEBVIEW_CRASHED("WEBVIEW_CRASH"),
    SDK_REINIT_WHILE_SHOWING("SDK_REINIT_WHILE_SHOWING"),
    UNKNOWN("UNKNOWN"),
    VAST_VIDEO_DOES_NOT_EXIST("vastVideoDoesNotExist");
    
    @NotNull
    public final String code;

    CloseEventType(String code) {
        this.code = code;
    }
}

/*
 * Logs a message together with its error type and an integer code.
 */
package app.event;

import com.draratix.android.sdk.utility.HyprErrorType;

import org.jetbrains.annotations.NotNull;

public interface ErrorLogger {
    void logMessage(@NotNull HyprErrorType errorType, @NotNull String message, int code);
}

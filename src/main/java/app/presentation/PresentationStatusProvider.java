package app.presentation;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the current ad state, which is set one state at a time.
 */
public interface PresentationStatusProvider {
    void setAdState(@NotNull AdState adState);

    /**
     * Signature is marked for retention; keep its name, parameters and return type unchanged.
     */
    @NotNull
    @RetainMethodSignature
    String getPresentationStatus();
}

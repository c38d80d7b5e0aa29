package app.presentation;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

/**
 * Listeners are added one at a time; there is no removal here.
 */
public interface PresentationStatusProvider {
    void addListener(@NotNull AdState adState);

    /**
     * Signature is marked for retention; keep its name, parameters and return type unchanged.
     */
    @NotNull
    @RetainMethodSignature
    String getPresentationStatus();
}

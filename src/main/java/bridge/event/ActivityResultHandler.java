/*
 * Declares how a view starts image capture from an activity and, as a suspend call, handles an
 * activity result that comes with an AdController.
 */
package bridge.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.presentation.AdController;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActivityResultHandler {
    void startImageCapture(@NotNull Activity activity);

    /**
     * data is nullable, so an implementation must cope with a result that carries no Intent.
     */
    @Nullable
    Object handleActivityResult(
            @NotNull Context context,
            int requestCode,
            int resultCode,
            @Nullable Intent data,
            @NotNull AdController adController,
            @NotNull Continuation<? super Unit> continuation);
}

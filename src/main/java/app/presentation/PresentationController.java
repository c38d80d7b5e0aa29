/*
 * Presentation controller that can suspend while presenting a placement, and that reports
 * presentation status as a non-null string.
 */
package app.presentation;

import ads.PlacementImpl;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PresentationController extends PresentationStatusProvider {
    @Nullable
    Object present(@NotNull PlacementImpl invalidPlacement, @NotNull Continuation<? super Unit> continuation);

    /**
     * Redeclared so this override carries its own non-null and retain-signature annotations.
     */
    @Override
    @NotNull
    @RetainMethodSignature
    String getPresentationStatus();
}

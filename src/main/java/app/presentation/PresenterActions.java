/*
 * Suspending callbacks for outcomes of an ad flow: required info cancelled or completed, ad
 * rewarded, and ad dismissed.
 */
package app.presentation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PresenterActions {
    @Nullable
    Object onRequiredInfoCancelled(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onAdRewarded(@NotNull Continuation<? super Unit> continuation);

    /**
     * The completed info arrives as one non-null string.
     */
    @Nullable
    Object onRequiredInfoCompleted(@NotNull String params, @NotNull Continuation<? super Unit> continuation);

    /**
     * The flag is passed as given; no rule here ties it to a dismissal.
     */
    @Nullable
    Object onAdDismissed(boolean shouldDismiss, @NotNull Continuation<? super Unit> continuation);
}

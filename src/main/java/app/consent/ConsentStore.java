/*
 * Exposes the current consent status for reading and writing, plus a Kotlin suspend refresh whose
 * result is Unit.
 */
package app.consent;

import com.draratix.android.sdk.consent.ConsentStatus;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConsentStore {

    @NotNull
    ConsentStatus getStatus();

    void setStatus(@NotNull ConsentStatus status);

    @Nullable
    Object refreshStatus(@NotNull Continuation<? super Unit> $completion);

}

/*
 * Ad controller with coroutine-style load, refresh and show calls, plus a helper class for loading
 * with default arguments.
 */
package app.presentation;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdController extends AdIdentifiable {
    /**
     * Follows the Kotlin coroutine convention: the result arrives through the continuation, and
     * the returned Object may be a suspension marker.
     */
    @Nullable
    Object loadAd(@NotNull String eventName, @Nullable Map<String, ? extends Object> params, @NotNull Continuation<Object> continuation);

    @Nullable
    Object refresh(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object showAd(@NotNull String eventName, @Nullable Map<String, ? extends Object> params);

    public static final class AdControllerDefaults {
        // Loads the ad without any extra parameters.
        public static Object loadAdDefault(AdController adController, String eventName, Map params, Continuation continuation, int mask, Object marker) {
            // The continuation is handed on unchanged, so this call suspends and resumes exactly
            // as loadAd does.
            return adController.loadAd(eventName, null, continuation);
        }
    }
}

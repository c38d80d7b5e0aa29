/*
 * Suspend-style event recorder: three setters take an event string for the sharing, completion and
 * duration-update endpoints, and the record methods take name/value pairs, JSON payloads, triples,
 * a timed event or a nullable event.
 */
package app.event;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public interface EventRecorder {
    @Nullable
    Object setSharingEndpoint(@NotNull String event, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object setCompletionEndpoint(@NotNull String event, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object setDurationUpdateEndpoint(@NotNull String event, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object recordPair(@NotNull String name, @NotNull String value, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object recordPayload(@NotNull String name, @NotNull JSONObject payload, @NotNull Continuation<? super Unit> continuation);

    /**
     * recordDetailed is the only method whose continuation yields a value, a CompletionResult,
     * instead of Unit.
     */
    @Nullable
    Object recordDetailed(@NotNull String id, @NotNull String name, @NotNull String value, @NotNull String detail, @NotNull Continuation<? super @NotNull CompletionResult> continuation);

    /**
     * recordNullable is the only method here that accepts a null event argument.
     */
    @Nullable
    Object recordNullable(@Nullable String event, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object recordTriple(@NotNull String id, @NotNull String name, @NotNull String value, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object recordTimed(@NotNull String event, @NotNull Continuation<? super Unit> continuation);
}

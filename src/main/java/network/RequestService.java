package network;

import java.io.InputStream;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each call returns either its result or a value signalling suspension, in which case the result
 * arrives later through the continuation.
 */
public interface RequestService {
    /**
     * Default-argument helpers: each bit set in the mask replaces the matching argument with its default.
     */
    final class RequestServiceDefaults {
        /**
         * The marker argument is never read. With mask 4 the caller's config is replaced; with
         * mask 0 it is used as passed.
         */
        public static Object send$default(
                RequestService requestService,
                String url,
                String body,
                RequestConfig requestConfig,
                Continuation continuation,
                int mask,
                Object marker) {
            // Bit 4 stands for the third argument, requestConfig. Its default carries a JSON
            // Content-Type header.
            if ((mask & 4) != 0) {
                requestConfig = new RequestConfig(
                        false,
                        0,
                        0,
                        MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json")),
                        7);
            }
            return requestService.send(url, body, requestConfig, continuation);
        }

        public static Object post$default(
                RequestService requestService,
                String url,
                String body,
                RequestConfig requestConfig,
                Continuation continuation,
                int mask,
                Object marker) {
            // Same default as send, so post and send build identical configs when the caller omits
            // one.
            if ((mask & 4) != 0) {
                requestConfig = new RequestConfig(
                        false,
                        0,
                        0,
                        MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json")),
                        7);
            }
            return requestService.post(url, body, requestConfig, continuation);
        }

        public static Object fetch$default(
                RequestService requestService,
                String url,
                RequestConfig requestConfig,
                Continuation continuation,
                int mask,
                Object marker) {
            // Here requestConfig is the second argument, so its bit is 2, not 4. Unlike send and
            // post, the default passes null headers instead of a JSON Content-Type.
            if ((mask & 2) != 0) {
                requestConfig = new RequestConfig(false, 0, 0, null, 15);
            }
            return requestService.fetch(url, requestConfig, continuation);
        }

        public static Object downloadStream$default(
                RequestService requestService,
                String url,
                String body,
                String method,
                RequestConfig requestConfig,
                Function2 streamHandler,
                Continuation continuation,
                int mask,
                Object marker) {
            // Bit 4 is the method, which defaults to GET. Mask 12 defaults both method and config.
            if ((mask & 4) != 0) {
                method = "GET";
            }
            // Bit 8 is requestConfig, the fourth argument. body and streamHandler are never
            // defaulted.
            if ((mask & 8) != 0) {
                requestConfig = new RequestConfig(false, 0, 0, null, 15);
            }
            return requestService.downloadStream(url, body, method, requestConfig, streamHandler, continuation);
        }
    }

    @Nullable
    Object send(
            @NotNull String url,
            @NotNull String body,
            @NotNull RequestConfig requestConfig,
            @NotNull Continuation<? super HttpResult<String>> continuation);

    @Nullable
    Object post(
            @NotNull String url,
            @NotNull String body,
            @NotNull RequestConfig requestConfig,
            @NotNull Continuation<? super HttpResult<String>> continuation);

    @Nullable
    Object fetch(
            @NotNull String url,
            @NotNull RequestConfig requestConfig,
            @NotNull Continuation<? super HttpResult<String>> continuation);

    /**
     * T is whatever streamHandler produces from the InputStream. body may be null, for example
     * with GET.
     */
    @Nullable
    <T> Object downloadStream(
            @NotNull String url,
            @Nullable String body,
            @NotNull String method,
            @NotNull RequestConfig requestConfig,
            @NotNull Function2<? super InputStream, ? super Continuation<? super T>, ? extends Object> streamHandler,
            @NotNull Continuation<? super HttpResult<? extends T>> continuation);
}

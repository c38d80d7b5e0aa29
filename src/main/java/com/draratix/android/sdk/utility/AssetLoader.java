/*
 * Suspending file loader that returns an operation result carrying a string, with a set of numeric
 * error codes for store failures.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;

import app.ads.core.OperationResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AssetLoader {

    /**
     * Codes run 0 to 3 in declaration order, so each code equals its constant's ordinal; keep this
     * in step when adding a value.
     */
    public enum StoreError {
        INVALID_URI(0),
        FAILED_TO_DECODE(1),
        FAILED_TO_STORE_TO_DISK(2),
        FAILED_TO_STORE_TO_DOWNLOAD(3);

        public final int code;

        StoreError(int code) {
            this.code = code;
        }

        @NotNull
        public static StoreError[] getAll() {
            return new StoreError[]{INVALID_URI, FAILED_TO_DECODE, FAILED_TO_STORE_TO_DISK, FAILED_TO_STORE_TO_DOWNLOAD};
        }
    }

    @Nullable
    Object loadFile(@NotNull String url, @NotNull Context context, @NotNull Continuation<? super OperationResult<String>> continuation);
}

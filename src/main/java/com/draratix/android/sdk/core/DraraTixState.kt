package com.draratix.android.sdk.core

import androidx.annotation.Keep

@Keep
enum class DraraTixState {
    /**
     * DraraTix reports this whenever no core exists.
     */
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZATION_FAILED,
    INITIALIZATION_COMPLETE,
}

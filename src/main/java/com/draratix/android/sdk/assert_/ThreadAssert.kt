package com.draratix.android.sdk.assert_

import android.os.Looper
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Checks the thread a piece of code runs on. A broken rule is logged as an error, never thrown,
 * so a publisher's app keeps running.
 */
class ThreadAssert {

    fun runningOnMainThread() {
        if (!isMainThread()) {
            DraraTixLog.e("Expected to run on the main thread, but ran on ${Thread.currentThread().name}")
        }
    }

    fun runningOnBackgroundThread() {
        if (isMainThread()) {
            DraraTixLog.e("Expected to run on a background thread, but ran on the main thread")
        }
    }

    fun shouldNeverBeCalled(message: String) {
        DraraTixLog.e("This should never be called: $message")
    }

    private fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
}

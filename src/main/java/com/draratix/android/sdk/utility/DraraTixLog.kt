package com.draratix.android.sdk.utility

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

/**
 * The SDK's log. Debug and verbose lines are written only for a debuggable app, once setup has
 * read that from the app's context; info, warnings and errors always are.
 */
object DraraTixLog {

    private const val TAG = "DraraTix"

    /** The platform log cuts a message at about 4000 characters. */
    private const val MAX_LOG_LENGTH = 4000

    private var debugEnabled = false

    @JvmStatic
    fun setup(context: Context) {
        debugEnabled = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    @JvmStatic
    fun v(message: String) {
        if (debugEnabled) Log.v(TAG, message)
    }

    @JvmStatic
    fun d(message: String) {
        if (debugEnabled) Log.d(TAG, message)
    }

    @JvmStatic
    fun i(message: String) {
        Log.i(TAG, message)
    }

    /** Logs under another tag, such as the core JS's. */
    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun w(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun e(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }

    /** Writes a message of any length as consecutive lines, each short enough to be kept whole. */
    @JvmStatic
    fun longDebugLog(tag: String, message: String) {
        if (!debugEnabled) return
        message.chunked(MAX_LOG_LENGTH).forEach { Log.d(tag, it) }
    }
}

/*
 * Window attach listener that clears a date picker listener's delegate when the window is
 * detached.
 */
package com.draratix.android.sdk.activity;

import android.view.ViewTreeObserver;

public final class WindowDetachListener implements ViewTreeObserver.OnWindowAttachListener {
    /**
     * The listener whose delegate is cleared; it is set once in the constructor.
     */
    public final DraraTixRequiredInformationActivity.DatePickerDateSetListener dateSetListener;

    public WindowDetachListener(DraraTixRequiredInformationActivity.DatePickerDateSetListener datePickerDateSetListener) {
        this.dateSetListener = datePickerDateSetListener;
    }

    /**
     * Attaching needs no work; only detachment matters here.
     */
    public final void onWindowAttached() {
    }

    // Drops the listener's delegate once the window goes away.
    public final void onWindowDetached() {
        // After this, the listener no longer holds a reference to its delegate.
        this.dateSetListener.delegate = null;
    }
}

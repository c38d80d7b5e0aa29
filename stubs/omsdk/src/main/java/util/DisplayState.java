// Stand-in for the Open Measurement SDK's display state, set by activation
// (app.bootstrap.SdkInitializer): the screen density the timer turns pixels into dp with, and the
// window manager.
package util;

import android.view.WindowManager;

public final class DisplayState {

    /** 0 until activation. */
    public static float density;
    public static WindowManager windowManager;

    private DisplayState() {
    }
}

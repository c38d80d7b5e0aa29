// Stand-in for the Open Measurement SDK's holder of the application context, set by activation
// (app.bootstrap.SdkInitializer).
package registry;

import android.content.Context;

public final class ContextHolder {

    public static final ContextHolder INSTANCE = new ContextHolder();

    /** Null until activation. */
    public Context context;

    private ContextHolder() {
    }
}

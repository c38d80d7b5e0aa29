// Stand-in for the Open Measurement SDK's weak reference to a session's ad view, so a session
// never keeps a view alive.
package omref;

import android.view.View;

import java.lang.ref.WeakReference;

public final class AdViewRef extends WeakReference<View> {

    public AdViewRef(View view) {
        super(view);
    }
}

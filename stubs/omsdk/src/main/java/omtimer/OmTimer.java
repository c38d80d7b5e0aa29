// Stand-in for the Open Measurement SDK's viewability timer: on each tick it measures the ad view
// of every running session and tells a session's measurement script when its ad becomes visible
// or hidden.
package omtimer;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import omcore.OmJsBridge;
import omcore.OmSessionRegistry;
import omsdk.OmAdSessionImpl;
import omstate.OmSessionHolder;
import registry.ServiceRegistry;
import util.DisplayState;

public final class OmTimer {

    /** The geometry measured on the last tick, one entry a running session with an ad view. */
    public final List<JSONObject> items = new ArrayList<>();
    /** System.nanoTime of the last tick, 0 when the timer is stopped. */
    public long lastTick;

    void tick() {
        lastTick = ServiceRegistry.getInstance().dispatcher.timer.nanoTime();
        items.clear();
        for (OmAdSessionImpl session : new ArrayList<>(OmSessionRegistry.instance.runningSessions)) {
            View adView = session.getAdView();
            OmSessionHolder holder = session.sessionHolder;
            if (adView == null || holder == null) {
                continue;
            }
            Rect visible = new Rect();
            boolean shown = adView.isShown() && adView.getGlobalVisibleRect(visible);
            JSONObject geometry = geometry(adView, visible, shown);
            items.add(geometry);
            OmSessionHolder.AdState state = shown
                    ? OmSessionHolder.AdState.AD_STATE_VISIBLE
                    : OmSessionHolder.AdState.AD_STATE_HIDDEN;
            if (holder.adState != state) {
                holder.adState = state;
                holder.lastUpdate = lastTick;
                OmJsBridge.instance.callMethod(holder.getWebView(), "updateAdViewState", geometry);
            }
        }
    }

    /**
     * Position and size in dp, and the visible share of the ad's area.
     */
    private static JSONObject geometry(View adView, Rect visible, boolean shown) {
        float density = DisplayState.density > 0 ? DisplayState.density : 1f;
        int[] location = new int[2];
        adView.getLocationOnScreen(location);
        float area = (float) adView.getWidth() * adView.getHeight();
        float visibleArea = shown ? (float) visible.width() * visible.height() : 0f;
        JSONObject geometry = new JSONObject();
        try {
            geometry.put("x", location[0] / density);
            geometry.put("y", location[1] / density);
            geometry.put("width", adView.getWidth() / density);
            geometry.put("height", adView.getHeight() / density);
            geometry.put("visiblePercent", area > 0 ? Math.round(100 * visibleArea / area) : 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return geometry;
    }
}

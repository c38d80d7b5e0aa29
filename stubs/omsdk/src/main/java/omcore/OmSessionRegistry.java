// Stand-in for the Open Measurement SDK's session registry: the sessions created and not yet
// ended, and those of them that have started. It tells the running sessions when the app moves
// between foreground and background.
package omcore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import omsdk.OmAdSessionImpl;

public final class OmSessionRegistry implements OmBridgeState.Listener {

    public static final OmSessionRegistry instance = new OmSessionRegistry();

    public final List<OmAdSessionImpl> activeSessions = new ArrayList<>();
    public final List<OmAdSessionImpl> runningSessions = new ArrayList<>();

    private OmSessionRegistry() {
    }

    public boolean isRunning() {
        return !runningSessions.isEmpty();
    }

    @Override
    public void onForegroundChanged(boolean foreground) {
        JSONObject data = new JSONObject();
        try {
            data.put("state", foreground ? "foregrounded" : "backgrounded");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (OmAdSessionImpl session : new ArrayList<>(runningSessions)) {
            OmJsBridge.instance.callMethod(session.sessionHolder.getWebView(), "setState", data);
        }
    }
}

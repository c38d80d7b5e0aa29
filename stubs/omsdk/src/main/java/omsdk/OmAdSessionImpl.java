// Stand-in for the Open Measurement SDK's session implementation: the state of one session (ad
// view, friendly obstructions, started, finished) and the holder of the web view its events go to.
// Ending a session, setting its ad view and removing obstructions are done by the SDK's
// OmAdSession.OmSessionHelper on these fields.
package omsdk;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import omcheck.OmValidator;
import omcore.OmBridgeHolder;
import omcore.OmBridgeState;
import omcore.OmJsBridge;
import omcore.OmSessionRegistry;
import omref.AdViewRef;
import omref.FriendlyObstruction;
import omstate.OmSessionHolder;
import omtimer.OmTimerHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OmAdSessionImpl extends AdSession {

    public final String adSessionId = UUID.randomUUID().toString();
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;

    /** The measured ad view; empty until one is set. */
    public AdViewRef adViewRef = new AdViewRef(null);
    public final List<FriendlyObstruction> friendlyObstructions = new ArrayList<>();
    /** Null once the session has ended. */
    public OmSessionHolder sessionHolder;
    public boolean started;
    public boolean finished;

    OmAdSessionImpl(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
        this.sessionHolder = new OmSessionHolder(context);
        OmSessionRegistry.instance.activeSessions.add(this);
    }

    public View getAdView() {
        return adViewRef.get();
    }

    /**
     * @return the registered obstruction for this view, or null
     */
    public FriendlyObstruction findObstruction(View view) {
        for (FriendlyObstruction obstruction : friendlyObstructions) {
            if (obstruction.viewRef.get() == view) {
                return obstruction;
            }
        }
        return null;
    }

    @Override
    public void start() {
        if (started || finished) {
            return;
        }
        started = true;
        OmSessionRegistry registry = OmSessionRegistry.instance;
        // The first running session starts the shared state, volume observer and timer; the last
        // one to end stops them.
        boolean wasRunning = registry.isRunning();
        registry.runningSessions.add(this);
        if (!wasRunning) {
            OmBridgeState.instance.start(registry);
            OmBridgeHolder.getInstance().start();
            OmTimerHolder.start();
        }
        OmJsBridge.instance.callMethod(sessionHolder.getWebView(), "startSession", startData());
    }

    @Override
    public void registerFriendlyObstruction(View friendlyObstruction, AdView purpose, String detailedReason) {
        if (finished) {
            return;
        }
        OmValidator.checkNotNull(friendlyObstruction, "FriendlyObstruction is null");
        if (findObstruction(friendlyObstruction) == null) {
            friendlyObstructions.add(new FriendlyObstruction(friendlyObstruction, purpose, detailedReason));
        }
    }

    private JSONObject startData() {
        JSONObject data = new JSONObject();
        try {
            data.put("adSessionId", adSessionId);
            data.put("partnerName", context.partner.getName());
            data.put("partnerVersion", context.partner.getVersion());
            data.put("adSessionType", context.type.name().toLowerCase());
            data.put("creativeType", configuration.creativeType.name().toLowerCase());
            data.put("impressionType", configuration.impressionType.name().toLowerCase());
            data.put("impressionOwner", configuration.impressionOwner.name().toLowerCase());
            data.put("mediaEventsOwner", configuration.mediaEventsOwner.name().toLowerCase());
            data.put("customReferenceData", context.customReferenceData);
            if (context.verificationScriptResources != null) {
                JSONArray verifications = new JSONArray();
                for (VerificationScriptResource resource : context.verificationScriptResources) {
                    verifications.put(new JSONObject()
                            .put("vendorKey", resource.vendorKey)
                            .put("resourceUrl", resource.resourceUrl.toString())
                            .put("verificationParameters", resource.verificationParameters));
                }
                data.put("verifications", verifications);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}

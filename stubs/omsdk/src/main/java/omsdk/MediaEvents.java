// Stand-in for the Open Measurement SDK's media events: the playback signals of a native video
// session. Start and user interaction are sent here; the SDK's VideoEventsReporter sends the
// quartiles, pause, resume, skip and completion itself through OmJsBridge to the web view of
// adSession's holder.
package omsdk;

import omcheck.OmValidator;
import omcore.OmJsBridge;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaEvents {

    public final OmAdSessionImpl adSession;

    private MediaEvents(OmAdSessionImpl adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        OmValidator.checkNotNull(adSession, "AdSession is null");
        return new MediaEvents((OmAdSessionImpl) adSession);
    }

    /**
     * Signals that playback started.
     *
     * @param duration          the length of the media
     * @param mediaPlayerVolume the player's volume, from 0 to 1
     */
    public void start(float duration, float mediaPlayerVolume) {
        OmValidator.checkRunning(adSession);
        JSONObject data = new JSONObject();
        try {
            data.put("duration", duration);
            data.put("mediaPlayerVolume", mediaPlayerVolume);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid media duration or volume", e);
        }
        OmJsBridge.instance.callMethod(adSession.sessionHolder.getWebView(), "start", data);
    }

    public void adUserInteraction(InteractionType interactionType) {
        OmValidator.checkNotNull(interactionType, "InteractionType is null");
        OmValidator.checkRunning(adSession);
        JSONObject data = new JSONObject();
        try {
            data.put("interactionType", interactionType.name().toLowerCase());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        OmJsBridge.instance.callMethod(adSession.sessionHolder.getWebView(), "adUserInteraction", data);
    }
}

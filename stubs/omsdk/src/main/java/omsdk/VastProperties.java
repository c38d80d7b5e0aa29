// Stand-in for the Open Measurement SDK's VAST properties: how a native video ad plays, sent with
// its load signal.
package omsdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class VastProperties {

    public final boolean isSkippable;
    /** Null when the ad gives no value. */
    public final Float skipOffset;
    public final boolean isAutoPlay;
    public final Position position;

    public VastProperties(boolean isSkippable, Float skipOffset, boolean isAutoPlay, Position position) {
        this.isSkippable = isSkippable;
        this.skipOffset = skipOffset;
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("skippable", isSkippable);
            if (skipOffset != null) {
                json.put("skipOffset", skipOffset);
            }
            json.put("autoPlay", isAutoPlay);
            json.put("position", position.name().toLowerCase());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}

// Stand-in for the Open Measurement SDK's device volume observer: sends the music stream's volume
// (0 to 1) to every running session when it changes.
package omcore;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import omsdk.OmAdSessionImpl;

public final class VolumeObserver extends ContentObserver {

    public final Context context;
    private float lastVolume = -1f;

    public VolumeObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = max > 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max : 0f;
        if (volume == lastVolume) {
            return;
        }
        lastVolume = volume;
        JSONObject data = new JSONObject();
        try {
            data.put("deviceVolume", volume);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (OmAdSessionImpl session : new ArrayList<>(OmSessionRegistry.instance.runningSessions)) {
            OmJsBridge.instance.callMethod(session.sessionHolder.getWebView(), "setDeviceVolume", data);
        }
    }
}

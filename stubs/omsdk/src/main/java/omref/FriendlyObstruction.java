// Stand-in for the Open Measurement SDK's registered friendly obstruction: a view over the ad
// (held weakly), its purpose and the reason given.
package omref;

import android.view.View;

import omsdk.AdView;

public final class FriendlyObstruction {

    public final AdViewRef viewRef;
    public final AdView purpose;
    public final String detailedReason;

    public FriendlyObstruction(View view, AdView purpose, String detailedReason) {
        this.viewRef = new AdViewRef(view);
        this.purpose = purpose;
        this.detailedReason = detailedReason;
    }
}

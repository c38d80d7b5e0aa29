// Stand-in for the Open Measurement SDK's ad events: the load and impression signals of a started
// session, sent to its measurement script.
package omsdk;

import omcheck.OmValidator;
import omcore.OmJsBridge;

public final class AdEvents {

    private final OmAdSessionImpl adSession;

    private AdEvents(OmAdSessionImpl adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        OmValidator.checkNotNull(adSession, "AdSession is null");
        return new AdEvents((OmAdSessionImpl) adSession);
    }

    /**
     * Signals that a native video ad has loaded, with its properties.
     */
    public void loaded(VastProperties vastProperties) {
        OmValidator.checkNotNull(vastProperties, "VastProperties is null");
        OmValidator.checkRunning(adSession);
        OmJsBridge.instance.callMethod(adSession.sessionHolder.getWebView(), "loaded", vastProperties.toJson());
    }

    public void impressionOccurred() {
        OmValidator.checkRunning(adSession);
        OmJsBridge.instance.callMethod(adSession.sessionHolder.getWebView(), "impressionOccurred");
    }
}

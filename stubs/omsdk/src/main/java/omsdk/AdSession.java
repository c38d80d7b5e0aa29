// Stand-in for the Open Measurement SDK's ad session: one measured showing of an ad, created from
// a configuration and a context, then started.
package omsdk;

import android.view.View;

import omcheck.OmValidator;
import registry.ServiceRegistry;

public abstract class AdSession {

    /**
     * Creates a session that is active but not yet started.
     *
     * @throws IllegalStateException when the library has not been activated
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (ServiceRegistry.getInstance().dispatcher == null) {
            throw new IllegalStateException("OM SDK is not activated");
        }
        OmValidator.checkNotNull(configuration, "AdSessionConfiguration is null");
        OmValidator.checkNotNull(context, "AdSessionContext is null");
        return new OmAdSessionImpl(configuration, context);
    }

    /**
     * Starts measuring: the measurement script hears "startSession". A second call does nothing.
     */
    public abstract void start();

    /**
     * Registers a view over the ad that does not count against its viewability. A view already
     * registered keeps its first purpose.
     */
    public abstract void registerFriendlyObstruction(View friendlyObstruction, AdView purpose, String detailedReason);
}

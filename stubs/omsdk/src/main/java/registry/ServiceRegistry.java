// Stand-in for the Open Measurement SDK's service registry: the library's logger and message bus,
// and the dispatcher that activation (app.bootstrap.SdkInitializer) sets; sessions can only be
// created once it is set.
package registry;

import java.util.logging.Logger;

import dispatch.Dispatcher;
import dispatch.MessageBus;

public final class ServiceRegistry {

    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    public final Logger logger = Logger.getLogger("omsdk");
    public final MessageBus bus = new MessageBus();
    /** Null until activation. */
    public Dispatcher dispatcher;

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }
}

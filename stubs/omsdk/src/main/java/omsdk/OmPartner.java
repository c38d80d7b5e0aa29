// Stand-in for the Open Measurement SDK's partner: the name and version of the integration that
// measures, sent to the measurement script when a session starts.
package omsdk;

import omcheck.OmValidator;

public final class OmPartner {

    private final String name;
    private final String version;

    public OmPartner(String name, String version) {
        OmValidator.checkNotNull(name, "Name is null or empty");
        OmValidator.checkNotNull(version, "Version is null or empty");
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}

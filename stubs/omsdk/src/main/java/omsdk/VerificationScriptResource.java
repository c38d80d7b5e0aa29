// Stand-in for the Open Measurement SDK's verification script resource: a vendor's script that
// measures a native ad, with the vendor key and parameters it is given.
package omsdk;

import java.net.URL;

public final class VerificationScriptResource {

    public final String vendorKey;
    public final URL resourceUrl;
    public final String verificationParameters;

    public VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }
}

// Stand-in for the Open Measurement SDK's ad session context: where a session is measured. An
// HTML context names the ad's web view; a native context carries the measurement script and the
// verification scripts to run in a web view of the library's own.
package omsdk;

import android.webkit.WebView;

import java.util.List;

public final class AdSessionContext {

    public final OmPartner partner;
    public final WebView webView;
    public final String omidJsScriptContent;
    public final List<VerificationScriptResource> verificationScriptResources;
    public final String contentUrl;
    public final String customReferenceData;
    public final AdSessionContextType type;

    public AdSessionContext(OmPartner partner, WebView webView, String omidJsScriptContent,
                            List<VerificationScriptResource> verificationScriptResources, String contentUrl,
                            String customReferenceData, AdSessionContextType type) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = verificationScriptResources;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
        this.type = type;
    }
}

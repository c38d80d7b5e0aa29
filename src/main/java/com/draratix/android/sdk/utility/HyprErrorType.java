/*
 * Error kinds, each with a fixed human-readable message; toString returns that message instead of
 * the constant's name.
 */
package com.draratix.android.sdk.utility;

import org.jetbrains.annotations.NotNull;

public enum HyprErrorType {
    HYPRErrorTypeFailureToLoad("Could not load from the API"),
    HYPRErrorTypeFailureToLoadImage("Could not load image from the specified URL"),
    HYPRErrorTypeVastCachingAssetError("Error while caching VAST asset"),
    HYPRErrorTypeVastPlayerError("Error occurred while playing a VAST video"),
    HYPRErrorTypeUnspecified("Unspecified Error Type"),
    HYPRErrorTypeSDKInternalError("SDK Internal Error"),
    HYPRErrorTypePostOfferQuestionsNotSupported("Post Ad Questions are not supported by the Android SDK"),
    HYPRErrorTypeJSONParsingFailure("There was an error parsing the JSON object"),
    HYPRErrorTypeWebTrafficEmptyResponse("WebTraffic offer contents JSON String returned empty"),
    HYPRErrorTypeShouldNeverHappen("This should NEVER happen."),
    HYPRErrorTypeJsonValidation("JSON validation error."),
    HYPRErrorCollectionTypeJavaScriptEvaluation("Error while evaluating shared javascript."),
    HYPRErrorAdDisplay("Error while viewing an offer."),
    HYPRErrorExitingAd("Ad was exited unintentionally."),
    HYPRErrorTypeCacheJournal("There was an error with the cache journal"),
    HYPRErrorInvalidEndpoint("Invalid endpoint send from server."),
    HYPRErrorInvalidURL("An error occurred while converting an String to a URL");
    
    /**
     * Set once per constant by the private constructor and never changed.
     */
    @NotNull
    public final String message;

    /**
     * String concatenation and logging therefore show the message, for example "SDK Internal
     * Error" rather than the constant name; use name() when the identifier is needed.
     */
    @NotNull
    public String toString() {
        return this.message;
    }

    private HyprErrorType(String message) {
        this.message = message;
    }
}

// Stand-in for the Open Measurement SDK's creative type of a session.
package omsdk;

public enum CreativeType {
    /** The page's measurement script tells the type. */
    DEFINED_BY_JAVASCRIPT,
    VIDEO
}

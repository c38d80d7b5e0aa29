// Stand-in for the Open Measurement SDK's impression type: what counts as an impression.
package omsdk;

public enum ImpressionType {
    /** The page's measurement script tells the type. */
    DEFINED_BY_JAVASCRIPT,
    /** The impression happens when the ad starts to render. */
    BEGIN_TO_RENDER
}

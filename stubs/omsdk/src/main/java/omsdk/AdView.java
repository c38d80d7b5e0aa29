// Stand-in for the Open Measurement SDK's friendly obstruction purpose: why a view drawn over the
// ad does not count against its viewability.
package omsdk;

public enum AdView {
    /** Player controls such as the skip button. */
    VIDEO_CONTROLS,
    /** Anything else, such as a learn-more button. */
    OTHER
}

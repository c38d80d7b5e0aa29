// Stand-in for the Open Measurement SDK's position of a video ad relative to other content.
package omsdk;

public enum Position {
    /** The ad is shown on its own, not within other content. */
    STANDALONE
}

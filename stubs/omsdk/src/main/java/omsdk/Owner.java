// Stand-in for the Open Measurement SDK's owner: which side (native code or the page's
// JavaScript) signals a kind of event, or none.
package omsdk;

public enum Owner {
    NATIVE,
    JAVASCRIPT,
    NONE
}

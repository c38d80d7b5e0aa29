// Stand-in for the Open Measurement SDK's interaction type of a user's interaction with an ad.
package omsdk;

public enum InteractionType {
    CLICK
}

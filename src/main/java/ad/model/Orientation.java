/*
 * Screen orientations, each holding a fixed string value.
 */
package ad.model;

import org.jetbrains.annotations.NotNull;

public enum Orientation {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    ANY("");
    
    /**
     * Set once per constant by the private constructor and never changed.
     */
    @NotNull
    public final String value;

    private Orientation(String value) {
        this.value = value;
    }
}

/*
 * Gives ad-related types an ad id, which may be null.
 */
package app.presentation;

import org.jetbrains.annotations.Nullable;

public interface AdIdentifiable {
    @Nullable
    String getAdId();
}

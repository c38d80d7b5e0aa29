/*
 * Immutable holder for an ad's calendar event; the constructor sets each public final field once,
 * with no checks or conversion.
 */
package ad.model;

import org.jetbrains.annotations.Nullable;

/**
 * A calendar event of an ad; every field may be null, so readers must check each before use.
 */
public final class AdInfo {

    @Nullable
    public final String description;

    @Nullable
    public final String location;

    @Nullable
    public final String summary;

    @Nullable
    public final String start;

    @Nullable
    public final String end;

    @Nullable
    public final String transparency;

    @Nullable
    public final CalendarRepeatRule repeatRule;

    /**
     * Fields are assigned by name, not by position, so keep the argument order in step with
     * callers when adding or reordering parameters.
     */
    public AdInfo(@Nullable String id, @Nullable String description, @Nullable String location, @Nullable String summary, @Nullable String start, @Nullable String end, @Nullable String status, @Nullable String transparency, @Nullable CalendarRepeatRule repeatRule) {
        this.description = description;
        this.location = location;
        this.summary = summary;
        // Start and end stay raw strings; nothing here parses them or checks that start precedes
        // end.
        this.start = start;
        this.end = end;
        this.transparency = transparency;
        this.repeatRule = repeatRule;
    }
}

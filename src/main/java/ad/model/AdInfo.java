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
     * Fields are assigned once here and never change afterwards.
     */
    public AdInfo(@Nullable String str, @Nullable String str2, @Nullable String str3, @Nullable String str4, @Nullable String str5, @Nullable String str6, @Nullable String str7, @Nullable String str8, @Nullable CalendarRepeatRule calendarRepeatRule) {
        this.description = str2;
        this.location = str3;
        this.summary = str4;
        this.start = str5;
        this.end = str6;
        this.transparency = str8;
        this.repeatRule = calendarRepeatRule;
    }
}

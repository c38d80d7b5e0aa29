package ad.model;

import org.jetbrains.annotations.Nullable;

/**
 * Ad details; every field may be null, so readers must check each before use.
 */
public final class AdInfo {

    @Nullable
    public final String adId;

    @Nullable
    public final String customUserId;

    @Nullable
    public final String placementName;

    @Nullable
    public final String adType;

    @Nullable
    public final String externalTransactionId;

    @Nullable
    public final String url;

    @Nullable
    public final CalendarRepeatRule repeatRule;

    /**
     * Fields are assigned once here and never change afterwards.
     */
    public AdInfo(@Nullable String str, @Nullable String str2, @Nullable String str3, @Nullable String str4, @Nullable String str5, @Nullable String str6, @Nullable String str7, @Nullable String str8, @Nullable CalendarRepeatRule calendarRepeatRule) {
        this.adId = str2;
        this.customUserId = str3;
        this.placementName = str4;
        this.adType = str5;
        this.externalTransactionId = str6;
        this.url = str8;
        this.repeatRule = calendarRepeatRule;
    }
}

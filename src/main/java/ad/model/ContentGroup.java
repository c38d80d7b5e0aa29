package ad.model;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Id, name and items are each nullable; an absent list differs from an empty one.
 */
public final class ContentGroup {

    @Nullable
    public final String id;

    @Nullable
    public final List<ContentItem> items;

    @Nullable
    public final String name;

    public static final class ContentItem {

        @Nullable
        public final String key;

        @Nullable
        public final String value;

        public ContentItem(@Nullable String str, @Nullable String str2) {
            this.key = str;
            this.value = str2;
        }
    }

    /**
     * Argument order is id, name, items. The list is kept by reference, so later changes by the
     * caller show through.
     */
    public ContentGroup(@Nullable String str, @Nullable String str2, @Nullable List<ContentItem> list) {
        this.id = str;
        this.name = str2;
        this.items = list;
    }
}

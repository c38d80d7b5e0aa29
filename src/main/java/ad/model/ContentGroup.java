package ad.model;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Title, message and items are each nullable; an absent list differs from an empty one.
 */
public final class ContentGroup {

    @Nullable
    public final String title;

    @Nullable
    public final List<ContentItem> items;

    @Nullable
    public final String message;

    public static final class ContentItem {

        @Nullable
        public final String name;

        @Nullable
        public final String script;

        public ContentItem(@Nullable String name, @Nullable String script) {
            this.name = name;
            this.script = script;
        }
    }

    /**
     * Argument order is title, message, items. The list is kept by reference, so later changes by the
     * caller show through.
     */
    public ContentGroup(@Nullable String title, @Nullable String message, @Nullable List<ContentItem> items) {
        this.title = title;
        this.message = message;
        this.items = items;
    }
}

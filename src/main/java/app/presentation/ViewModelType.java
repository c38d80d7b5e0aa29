/*
 * Kinds of view models, each with a fixed type name string that shares one common prefix.
 */
package app.presentation;

import org.jetbrains.annotations.NotNull;

public enum ViewModelType {
    WEBVIEW_MODEL("VIEW_MODEL_TYPE.WEBVIEW"),
    BASE_AD_MODEL("VIEW_MODEL_TYPE.BASE_AD"),
    BROWSER_VIEW_MODEL("VIEW_MODEL_TYPE.BROWSER");
    
    @NotNull
    public final String typeName;

    private ViewModelType(String str) {
        this.typeName = str;
    }
}

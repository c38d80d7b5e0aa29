/*
 * View binding for the main screen: a root layout plus nested bindings for the navigation buttons
 * and the title bar.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class MainViewBinding implements ViewBinding {
    @NonNull
    public final ImageButtonsBinding buttons;

    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final TitleBarBinding titleBar;

    /**
     * The nested bindings come second and third, buttons before title bar, so keep this order at
     * call sites.
     */
    public MainViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButtonsBinding buttons, @NonNull TitleBarBinding titleBar, @NonNull ConstraintLayout mainContainer) {
        this.root = rootView;
        this.buttons = buttons;
        this.titleBar = titleBar;
    }

    /**
     * Returns the layout passed in as rootView.
     */
    @NonNull
    public View getRoot() {
        return this.root;
    }
}

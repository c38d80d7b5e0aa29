package ui.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the back and close buttons. getRoot returns the ConstraintLayout given as rootView.
 */
public final class ImageButtonsBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final ImageButton closeButton;

    /**
     * Arguments come close-first but are stored by name, so keep this order at call sites.
     */
    public ImageButtonsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton closeButton, @NonNull ImageButton backButton) {
        this.root = rootView;
        this.closeButton = closeButton;
        this.backButton = backButton;
    }

    @NonNull
    public View getRoot() {
        return this.root;
    }
}

package ui.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the navigate back and forward buttons. getRoot returns the ConstraintLayout given as rootView.
 */
public final class ImageButtonsBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final ImageButton draratixNavigateBack;
    @NonNull
    public final ImageButton draratixNavigateForward;

    /**
     * Arguments come back-first, so keep this order at call sites.
     */
    public ImageButtonsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton draratixNavigateBack, @NonNull ImageButton draratixNavigateForward) {
        this.root = rootView;
        this.draratixNavigateBack = draratixNavigateBack;
        this.draratixNavigateForward = draratixNavigateForward;
    }

    @NonNull
    public View getRoot() {
        return this.root;
    }
}

package ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Title bar binding. Its backButton is a separate view from the one in ImageButtonsBinding.
 */
public final class TitleBarBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final TextView titleText;

    /**
     * Argument order is title, then back button; swapping the two ImageButton arguments compiles
     * silently.
     */
    public TitleBarBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText, @NonNull ImageButton backButton, @NonNull ImageButton barArrow) {
        this.root = rootView;
        this.titleText = titleText;
        this.backButton = backButton;
    }

    @NonNull
    public View getRoot() {
        return this.root;
    }
}

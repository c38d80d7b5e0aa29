package ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Title bar binding: the page title and the close button.
 */
public final class TitleBarBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final ImageButton draratixCloseButton;
    @NonNull
    public final TextView draratixBrowserTitle;

    /**
     * Argument order is title, then close button; swapping the two ImageButton arguments compiles
     * silently.
     */
    public TitleBarBinding(@NonNull ConstraintLayout rootView, @NonNull TextView draratixBrowserTitle, @NonNull ImageButton draratixCloseButton, @NonNull ImageButton shareSheet) {
        this.root = rootView;
        this.draratixBrowserTitle = draratixBrowserTitle;
        this.draratixCloseButton = draratixCloseButton;
    }

    @NonNull
    public View getRoot() {
        return this.root;
    }
}

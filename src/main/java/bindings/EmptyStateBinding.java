package bindings;

import androidx.constraintlayout.widget.ConstraintLayout;

// View binding of the lists' empty-state include (its root only)
public final class EmptyStateBinding {
    public final ConstraintLayout root;

    public EmptyStateBinding(ConstraintLayout root) {
        this.root = root;
    }
}

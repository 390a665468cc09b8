package emptystate;

import android.widget.LinearLayout;

// Empty-state include of the donators screen.
public final class EmptyStateBinding2 {
    public final LinearLayout root;

    public EmptyStateBinding2(LinearLayout root) {
        this.root = root;
    }
}

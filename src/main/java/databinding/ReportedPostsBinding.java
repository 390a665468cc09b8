/*
 * Carries the views of a list screen: a toolbar, pull-to-refresh, a RecyclerView and a floating
 * action button under a ConstraintLayout root. There is no bind method here, so whoever creates it
 * must find each view and pass it in; the constructor stores the arguments unchanged.
 */
package databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** View binding of R.layout.activity_reported_posts and R.layout.activity_support_requests (list + FAB). */
public final class ReportedPostsBinding {
    public final ConstraintLayout root;
    public final FloatingActionButton actionButton;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final MaterialToolbar toolbar;

    public ReportedPostsBinding(ConstraintLayout root, FloatingActionButton actionButton, RecyclerView recyclerView,
            SwipeRefreshLayout swipeRefresh, MaterialToolbar toolbar) {
        this.root = root;
        this.actionButton = actionButton;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
    }
}

/*
 * Finds the reported-list screen's views inside an inflated root and wraps them in one object.
 * bind looks up five child ids in a fixed order and stops at the first one that is missing,
 * reporting that id's resource name in a NullPointerException. Only when all five are found does
 * it cast the root to ConstraintLayout and wrap the empty-state LinearLayout in an
 * EmptyStateBinding2.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.chat.chinadating.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import emptystate.EmptyStateBinding2;

/** View binding of R.layout.activity_reported_list (ReportedCommentsActivity, ReportedUsersActivity). */
public final class ReportedCommentsBinding {
    public final ConstraintLayout root;
    public final MaterialToolbar toolbar;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    public final FloatingActionButton retryButton;
    public final EmptyStateBinding2 emptyStub;

    public ReportedCommentsBinding(ConstraintLayout root, MaterialToolbar toolbar, SwipeRefreshLayout swipeRefresh,
            RecyclerView recyclerView, FloatingActionButton retryButton, EmptyStateBinding2 emptyStub) {
        this.root = root;
        this.toolbar = toolbar;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
        this.retryButton = retryButton;
        this.emptyStub = emptyStub;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static ReportedCommentsBinding bind(View view) {
        // id is reassigned before each lookup, so when a lookup fails it still holds the id that
        // was not found, and the throw at the end names it.
        int id = R.id.reported_toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(view, id);
        if (toolbar != null) {
            id = R.id.reported_swipe_refresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(view, id);
            if (swipeRefresh != null) {
                id = R.id.reported_list;
                RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    id = R.id.reported_fab;
                    FloatingActionButton retryButton = ViewBindings.findChildViewById(view, id);
                    if (retryButton != null) {
                        id = R.id.reported_empty;
                        LinearLayout empty = ViewBindings.findChildViewById(view, id);
                        if (empty != null) {
                            // The root view itself must be a ConstraintLayout, or this cast throws
                            // ClassCastException instead of the missing-view error.
                            return new ReportedCommentsBinding((ConstraintLayout) view, toolbar, swipeRefresh,
                                    recyclerView, retryButton, new EmptyStateBinding2(empty));
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. For example, a missing reported_list makes
        // the message name reported_list, since the later ids were never tried.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}

/*
 * Holds the user-posts screen's views: root, a floating action button, the list, its
 * pull-to-refresh, an empty view and the toolbar; all but root are Object, so callers cast each
 * one.
 */
package databinding;

import android.view.View;

/** View binding of UserPostsActivity, layout 2131492910 (kind 1 of the merged databinding.ActivityBinding). */
public final class ActivityUserPostsBinding {
    public final View root;
    public final Object fab;
    public final Object recyclerView;
    public final Object swipeRefresh;
    public final Object emptyView;
    public final Object toolbar;
    public final int kind;

    public ActivityUserPostsBinding(View root, Object fab, Object recyclerView, Object swipeRefresh, Object emptyView,
            Object toolbar, int kind) {
        this.root = root;
        this.fab = fab;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.emptyView = emptyView;
        this.toolbar = toolbar;
        this.kind = kind;
    }
}

package bindings;

import android.view.View;

// View binding of the list screens (R8 merged them into one class, told apart by kind: 13 Loves, 9 Nopes, 7 Donators):
// root layout, empty-state include binding, list, pull-to-refresh and toolbar. Callers cast the views.
public final class ActivityCommentsBinding {
    public final View root;
    public final Object emptyState;
    public final Object recyclerView;
    public final Object swipeRefresh;
    public final Object toolbar;
    public final int kind;
    // The same views under the names their screens read: Blocks (kind 6) its list, Loves (kind 13) its pull-to-refresh
    public final Object recycler;
    public final Object swipeRefreshLayout;

    public ActivityCommentsBinding(View root, Object emptyState, Object recyclerView, Object swipeRefresh, Object toolbar, int kind) {
        this.root = root;
        this.emptyState = emptyState;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
        this.kind = kind;
        this.recycler = recyclerView;
        this.swipeRefreshLayout = swipeRefresh;
    }
}

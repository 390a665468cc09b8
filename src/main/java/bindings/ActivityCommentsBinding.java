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

    public ActivityCommentsBinding(View root, Object emptyState, Object recyclerView, Object swipeRefresh, Object toolbar, int kind) {
        this.root = root;
        this.emptyState = emptyState;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
        this.kind = kind;
    }
}

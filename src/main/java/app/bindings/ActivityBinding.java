package app.bindings;

import android.view.View;

/** View binding of UsersFragment (layout fragment_users): ad slot, empty state, the users grid and its pull-to-refresh. */
public final class ActivityBinding {
    public final View root;
    public final View adContainer;
    public final View emptyView;
    public final View recyclerView;
    public final View swipeRefresh;
    public final int kind;

    public ActivityBinding(View root, View adContainer, View emptyView, View recyclerView, View swipeRefresh, int kind) {
        this.root = root;
        this.adContainer = adContainer;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.kind = kind;
    }
}

package databinding;

import android.view.View;

// View binding of the list screens that show a banner (R8 merged them, told apart by kind: 5 Matches, 11 Visitors, 4 Likes):
// root layout, ad container, empty-state include binding, list, pull-to-refresh and toolbar. Callers cast the views.
public final class ActivityBinding {
    public final View root;
    public final Object adContainer;
    public final Object emptyState;
    public final Object recyclerView;
    public final Object swipeRefresh;
    public final Object toolbar;
    public final int kind;
    // Kind 4 = LikesActivity: its list, read under this name (the same view as recyclerView)
    public final Object likesList;
    // Kind 6 = NotificationActivity (activity_notification): its four alert switches, read under these names
    public Object switchAlertChats;
    public Object switchAlertLikes;
    public Object switchAlertMatches;
    public Object switchAlertVisits;

    public ActivityBinding(View root, Object adContainer, Object emptyState, Object recyclerView, Object swipeRefresh, Object toolbar, int kind) {
        this.root = root;
        this.adContainer = adContainer;
        this.emptyState = emptyState;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
        this.kind = kind;
        this.likesList = recyclerView;
        if (kind == 6) {
            this.switchAlertChats = adContainer;
            this.switchAlertLikes = emptyState;
            this.switchAlertMatches = recyclerView;
            this.switchAlertVisits = swipeRefresh;
        }
    }
}

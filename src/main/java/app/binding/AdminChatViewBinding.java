/*
 * Holds the views of the admin chat view screen, namely its root, pull-to-refresh, empty-state
 * container, chats list and toolbar. The constructor only stores the references it is given, so
 * the caller has to look up each view from the inflated layout.
 */
package app.binding;

import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** View binding of R.layout.activity_admin_chat_view (AdminChatViewActivity). */
public final class AdminChatViewBinding {
    public final LinearLayout root;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final LinearLayout emptyViewContainer;
    public final RecyclerView list;
    public final Toolbar toolbar;

    public AdminChatViewBinding(LinearLayout root, SwipeRefreshLayout swipeRefreshLayout, LinearLayout emptyViewContainer,
            RecyclerView list, Toolbar toolbar) {
        this.root = root;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.emptyViewContainer = emptyViewContainer;
        this.list = list;
        this.toolbar = toolbar;
    }
}

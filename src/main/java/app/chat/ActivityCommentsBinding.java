/*
 * Inflates the chats tab layout and keeps its root, pull-to-refresh, chats list and empty-state
 * view. inflate is the only place that resolves the ids.
 */
package app.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chat.chinadating.R;

// View binding of the chats tab (R.layout.fragment_chats): its own class, not the list screens' bindings.ActivityCommentsBinding
public final class ActivityCommentsBinding {
    public final View root;
    public final View swipeRefresh;
    public final View chatsList;
    public final View emptyView;

    public ActivityCommentsBinding(View root, View swipeRefresh, View chatsList, View emptyView) {
        this.root = root;
        this.swipeRefresh = swipeRefresh;
        this.chatsList = chatsList;
        this.emptyView = emptyView;
    }

    public static ActivityCommentsBinding inflate(LayoutInflater inflater, ViewGroup container) {
        // The container provides layout parameters, but attachToRoot is false, so the fragment
        // returns the view and the framework attaches it.
        View view = inflater.inflate(R.layout.fragment_chats, container, false);
        return new ActivityCommentsBinding(view, view.findViewById(R.id.chatsRefresh), view.findViewById(R.id.chatsList),
                view.findViewById(R.id.chatsEmpty));
    }
}

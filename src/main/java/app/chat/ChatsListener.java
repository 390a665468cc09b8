/*
 * Links the chat list fragment to three events: pull to refresh, a deleted-chat id from LiveData,
 * and the Firestore collection the repository reads from. Each path changes state held by
 * ChatListFragment.
 */
package app.chat;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.chinadating.Chats.ChatsClass;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;

import java.util.Collections;
import java.util.List;


public final class ChatsListener implements SwipeRefreshLayout.OnRefreshListener, Observer, ChatController {
    public final ChatListFragment presenter;

    public ChatsListener(ChatListFragment chatListFragment) {
        this.presenter = chatListFragment;
    }

    /// >>Refresh<<
    @Override
    public void onRefresh() {
        ChatListFragment chatListFragment = this.presenter;
        // With no adapter yet, or a refresh already running, only the spinner is stopped.
        if (chatListFragment.adapter == null || chatListFragment.refreshing) {
            ActivityCommentsBinding activityCommentsBinding = chatListFragment.binding;
            if (activityCommentsBinding != null) {
                ((SwipeRefreshLayout) activityCommentsBinding.swipeRefresh).setRefreshing(false);
                return;
            }
            return;
        }
        chatListFragment.refreshing = true;
        chatListFragment.retryCount.set(0);
        // The retry count is reset and retryRunnable is queued to run after 3000 ms. Kind 9 then
        // reloads through runIfActive.
        chatListFragment.handler.postDelayed(chatListFragment.retryRunnable, 3000L);
        chatListFragment.runIfActive(new ChatsViewRunnable(chatListFragment, 9));
    }

    /// >>Delete<<
    @Override
    public void onChanged(Object obj) {
        String str = (String) obj;
        ChatListFragment chatListFragment = this.presenter;
        if (str != null) {
            if (chatListFragment.adapter != null && chatListFragment.repository != null) {
                // The deleted id is wrapped as a REMOVED change, so the adapter and the repository
                // go through the same path as live deletions. A null id is ignored.
                List singletonList = Collections.singletonList(new ChatChange(new ChatsClass(null, null, str, null, 0, null, null), DocumentChange.Type.REMOVED));
                ChatsAdapter chatsAdapter = chatListFragment.adapter;
                chatsAdapter.applyChanges(singletonList);
                // The adapter is updated before the repository, and the empty view is refreshed
                // last.
                chatListFragment.repository.insertChats(singletonList);
                chatListFragment.updateEmptyState();
                return;
            }
            return;
        }
    }

    /// >>Data source<<
    @Override
    public CollectionReference get() {
        return this.presenter.chatsCollection();
    }
}

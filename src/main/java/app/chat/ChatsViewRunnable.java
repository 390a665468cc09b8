/*
 * Runs one of several steps for a chat list fragment, chosen by an integer kind, reading and
 * writing state on that fragment and its adapter. Kind 5 builds the repository for the signed-in
 * user and posts kind 0 to the fragment's handler on success, or kind 1 if anything throws. Kind 0
 * creates the adapter once, attaches it to the RecyclerView, then schedules kind 2 through
 * runIfActive, and kind 2 starts the first page load when the list is empty. The other kinds
 * scroll, restore a saved scroll position, hide the refresh indicator, restart listening or load
 * further pages.
 */
package app.chat;


import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.concurrent.atomic.AtomicReference;

import app.listeners.CallbackDispatcher;

public final class ChatsViewRunnable implements Runnable {
    /**
     * Chooses the branch in run(): values 0 to 9 each have a case, and any other value reaches the
     * default case, which calls startListening.
     */
    public final int kind;
    public final ChatListFragment presenter;

    public ChatsViewRunnable(ChatListFragment chatListFragment, int i) {
        this.kind = i;
        this.presenter = chatListFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ChatListFragment chatListFragment = this.presenter;
                if (chatListFragment.isActive()) {
                    if (chatListFragment.hasUser) {
                        // The adapter is built only once; if it already exists the step returns
                        // without touching the refresh spinner.
                        if (chatListFragment.adapter == null && chatListFragment.hasUser) {
                            chatListFragment.adapter = new ChatsAdapter(chatListFragment.repository, chatListFragment);
                            chatListFragment.adapter.listener = chatListFragment.refreshListener;
                            PostImageLoader chatsPager = chatListFragment.repository;
                            CallbackDispatcher callbackDispatcher = new CallbackDispatcher(chatListFragment, 1);
                            // The dispatcher, tagged 1, is placed in the repository's cacheRef
                            // before the adapter is attached to the list.
                            chatsPager.cacheRef = new AtomicReference<>(callbackDispatcher);
                            ((RecyclerView) chatListFragment.binding.chatsList).setAdapter(chatListFragment.adapter);
                            // The first load is queued as kind 2 rather than started here, and
                            // only if the fragment is still active.
                            chatListFragment.runIfActive(new ChatsViewRunnable(chatListFragment, 2));
                            return;
                        }
                        return;
                    }
                }
                // Reached when the fragment is inactive or has no user: the spinner is stopped if
                // the binding still exists.
                ActivityCommentsBinding activityCommentsBinding = chatListFragment.binding;
                if (activityCommentsBinding != null) {
                    ((SwipeRefreshLayout) activityCommentsBinding.swipeRefresh).setRefreshing(false);
                    return;
                }
                return;
            case 1:
                ChatListFragment chatListFragment2 = this.presenter;
                if (chatListFragment2.isActive()) {
                    ActivityCommentsBinding activityCommentsBinding2 = chatListFragment2.binding;
                    if (activityCommentsBinding2 != null) {
                        ((SwipeRefreshLayout) activityCommentsBinding2.swipeRefresh).setRefreshing(false);
                        // Kind 1 is the failure path that kind 5 posts when building the
                        // repository throws.
                        chatListFragment2.showError("Initialization failed");
                        return;
                    }
                    return;
                }
                return;
            case 2:
                ChatsAdapter chatsAdapter = this.presenter.adapter;
                if (chatsAdapter.chats.isEmpty()) {
                    // compareAndSet lets only a run that finds refreshing false carry on; any
                    // later run returns at once.
                    if (chatsAdapter.refreshing.compareAndSet(false, true)) {
                        if (chatsAdapter.loading || chatsAdapter.repository.loading.get() || ((ChatListFragment) chatsAdapter.host).refreshing) {
                            return;
                        }
                        // hasMore and firstPage are set before reset and loadMore, so this load
                        // counts as the first page.
                        chatsAdapter.hasMore = true;
                        chatsAdapter.firstPage = true;
                        chatsAdapter.repository.reset();
                        chatsAdapter.loadMore();
                        return;
                    }
                    return;
                }
                return;
            case 3:
                this.presenter.adapter.loadMore();
                return;
            case 4:
                ChatListFragment chatListFragment3 = this.presenter;
                if (chatListFragment3.isActive()) {
                    // The current listener is removed before a new one is started.
                    chatListFragment3.removeListener();
                    chatListFragment3.startListening();
                    return;
                }
                return;
            case 5:
                ChatListFragment chatListFragment4 = this.presenter;
                try {
                    com.google.firebase.auth.FirebaseUser authUser = chatListFragment4.currentUser;
                    // With no signed-in user, no repository is built, but kind 0 is still posted
                    // and then checks hasUser itself.
                    if (authUser != null) {
                        String str = authUser.getUid();
                        // The application context is fetched only while the field is null; if
                        // getContext returns null, the field stays null.
                        if (chatListFragment4.context == null) {
                            Context context = chatListFragment4.getContext();
                            chatListFragment4.context = context != null ? context.getApplicationContext() : null;
                        }
                        chatListFragment4.repository = new PostImageLoader(str, chatListFragment4.context, new ChatsListener(chatListFragment4), chatListFragment4.destroyed);
                    }
                    chatListFragment4.handler.post(new ChatsViewRunnable(chatListFragment4, 0));
                    return;
                } catch (Exception unused) {
                    // Any exception in building the repository is caught here and turned into the
                    // kind 1 error step on the handler.
                    chatListFragment4.handler.post(new ChatsViewRunnable(chatListFragment4, 1));
                    return;
                }
            case 6:
                ChatListFragment chatListFragment5 = this.presenter;
                if (chatListFragment5.binding != null) {
                    // Moves the list to its first item with zero offset, only while the view
                    // binding exists.
                    chatListFragment5.layoutManager.scrollToPositionWithOffset(0, 0);
                    return;
                }
                return;
            case 7:
                ChatListFragment chatListFragment6 = this.presenter;
                // hideRefresh runs only while the fragment's refreshing flag is set.
                if (chatListFragment6.refreshing) {
                    chatListFragment6.hideRefresh();
                    return;
                }
                return;
            case 8:
                ChatListFragment chatListFragment7 = this.presenter;
                if (chatListFragment7.binding != null) {
                    int i = chatListFragment7.savedPosition;
                    // A savedPosition of -1 means nothing to restore; for example, 12 with offset
                    // 40 places item 12 40 pixels from the top, and the reset to -1 and 0 makes
                    // the restore happen once.
                    if (i >= 0) {
                        LinearLayoutManager linearLayoutManager = chatListFragment7.layoutManager;
                        if (linearLayoutManager != null) {
                            linearLayoutManager.scrollToPositionWithOffset(i, chatListFragment7.savedOffset);
                            chatListFragment7.savedPosition = -1;
                            chatListFragment7.savedOffset = 0;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 9:
                ChatsAdapter chatsAdapter2 = this.presenter.adapter;
                // Unlike kind 2, this load does not require an empty list, drops the listener and
                // sets firstPage to false.
                if (chatsAdapter2.loading || chatsAdapter2.repository.loading.get()) {
                    return;
                }
                ((ChatListFragment) chatsAdapter2.host).removeListener();
                chatsAdapter2.hasMore = true;
                chatsAdapter2.firstPage = false;
                chatsAdapter2.loadMore();
                return;
            default:
                this.presenter.startListening();
                return;
        }
    }
}

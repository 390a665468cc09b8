/*
 * Receives the main-thread result of ChatsAdapter.loadMore. Kind 0 takes a ChatResult page and any
 * other kind takes an error. Both clear the adapter's loading flag and report to its listener with
 * onLoadResult: false, false, null after a success and false, true, message after a failure.
 */
package app.chat;

import com.chat.chinadating.Chats.ChatsClass;

import java.util.ArrayList;

import app.ui.DelegatingCallback;

public final class ChatsLoadConsumer implements io.reactivex.rxjava3.functions.Consumer {
    public final int kind;
    public final ChatsAdapter target;

    public ChatsLoadConsumer(ChatsAdapter obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ChatResult chatResult = (ChatResult) obj;
                ChatsAdapter chatsAdapter = this.target;
                try {
                    chatsAdapter.loading = false;
                    // An empty page ends paging. The list is cleared only for a refresh or when it
                    // was already empty, so an empty later page keeps the rows already shown.
                    if (chatResult.chats.isEmpty()) {
                        chatsAdapter.hasMore = false;
                        if (((ChatListFragment) chatsAdapter.host).refreshing || chatsAdapter.chats.isEmpty()) {
                            int size = chatsAdapter.chats.size();
                            chatsAdapter.chats.clear();
                            chatsAdapter.indexByReceiver.clear();
                            if (size > 0) {
                                chatsAdapter.notifyItemRangeRemoved(0, size);
                            }
                        }
                    } else {
                        // A refresh or an empty list takes the page as a full replacement.
                        // Otherwise each chat is merged by date through insertSorted, which skips
                        // receivers already shown.
                        if (((ChatListFragment) chatsAdapter.host).refreshing || chatsAdapter.chats.isEmpty()) {
                            chatsAdapter.replaceAll((ArrayList) chatResult.chats);
                        } else {
                            int size2 = chatResult.chats.size();
                            for (int i = 0; i < size2; i++) {
                                chatsAdapter.insertSorted((ChatsClass) chatResult.chats.get(i));
                            }
                        }
                        chatsAdapter.hasMore = chatResult.hasMore;
                    }
                    DelegatingCallback delegatingCallback = chatsAdapter.listener;
                    if (delegatingCallback != null) {
                        delegatingCallback.onLoadResult(false, false, null);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // hasMore is set back to true so that a later loadMore may retry after a
                    // failure.
                    chatsAdapter.loading = false;
                    chatsAdapter.hasMore = true;
                    if (chatsAdapter.listener != null) {
                        String message = e.getMessage();
                        // TextUtils.isEmpty is true for null or empty messages, and "network" is
                        // reported in that case.
                        chatsAdapter.listener.onLoadResult(false, true, android.text.TextUtils.isEmpty(message) ? "network" : message);
                        return;
                    }
                    return;
                }
            default:
                Throwable th = (Throwable) obj;
                ChatsAdapter chatsAdapter2 = this.target;
                chatsAdapter2.loading = false;
                chatsAdapter2.hasMore = true;
                if (chatsAdapter2.listener != null) {
                    String message2 = th.getMessage();
                    chatsAdapter2.listener.onLoadResult(false, true, android.text.TextUtils.isEmpty(message2) ? "network" : message2);
                    return;
                }
                return;
        }
    }
}

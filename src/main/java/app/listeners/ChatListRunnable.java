/*
 * Applies a chat list to the admin chat view, either caching it or refreshing the adapter,
 * depending on the mode fixed at construction. The refresh path skips the work when the receivers
 * line up one-for-one with what is already shown, and after a real change it queues a follow-up
 * runnable onto the list view.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.Chats.ChatsClass;
import com.chat.chinadating.Reports.AdminChatViewActivity;

import app.binding.AdminChatViewBinding;
import ui.listeners.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public final class ChatListRunnable implements Runnable {

    public final int mode;
    public final AdminChatViewActivity activity;
    public final List list;

    public ChatListRunnable(AdminChatViewActivity activity, ArrayList list, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final void run() {
        List list = this.list;
        AdminChatViewActivity adminChatViewActivity = this.activity;
        switch (mode) {
            /* Not reached (nothing of the app creates kind 0; first chats page of the admin chat view): out of the build, see README.
            case 0:
                try {
                    ChatsAdapter chatsAdapter = adminChatViewActivity.chatsAdapter;
                    if (chatsAdapter != null) {
                        chatsAdapter.submitList(list);
                        adminChatViewActivity.onChatsLoaded();
                        AppExecutors.INSTANCE.submit(new ChatListRunnable(adminChatViewActivity, (ArrayList) list, 1), 2);
                    }
                } catch (Exception e) {}
                return;
            */
            case 1:
                // Mode 1 only stores the list in the activity's memory cache and leaves the
                // adapter alone.
                adminChatViewActivity.memoryCache.cache.saveChats((ArrayList) list);
                return;
            default:
                // Any other mode refreshes the adapter, but only while an adapter exists and the
                // activity is not finishing, so deliveries after teardown are dropped.
                if (adminChatViewActivity.chatAdapter != null && !adminChatViewActivity.isFinishing()) {
                    ArrayList currentItems = adminChatViewActivity.chatAdapter.items;
                    // Leave the list untouched when every receiver is unchanged
                    if (currentItems.size() == list.size()) {
                        // Compares receivers position by position: with [a, b] shown and [a, c]
                        // arriving, i stops at 1 and the update goes ahead; with two empty lists
                        // the loop returns at once and nothing is redrawn.
                        int i = 0;
                        while (true) {
                            if (i >= currentItems.size()) {
                                return;
                            }
                            if (!((ChatsClass) currentItems.get(i)).getUser_receiver()
                                    .equals(((ChatsClass) list.get(i)).getUser_receiver())) {
                                break;
                            }
                            i++;
                        }
                    }
                    // Reached when the sizes differ or a receiver changed; if the binding is
                    // already null, the list is still updated but no follow-up is posted.
                    adminChatViewActivity.chatAdapter.updateList((ArrayList) list);
                    AdminChatViewBinding binding = adminChatViewActivity.binding;
                    if (binding != null) {
                        AdminChatViewRunnable uiRunnable = new AdminChatViewRunnable(adminChatViewActivity, 4);
                        ((RecyclerView) binding.list).post(uiRunnable);
                    }
                }
                return;
        }
    }
}

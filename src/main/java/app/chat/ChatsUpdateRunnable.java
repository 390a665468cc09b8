/*
 * Applies a chat list to ChatListFragment in steps picked by kind. Kinds 1 and 4 only queue the
 * next step through runIfActive. Kind 2 applies incremental changes to the adapter, and kind 3
 * then passes the same list to the repository through the handler. Kind 0 treats the list as a
 * full snapshot.
 */
package app.chat;

import com.chat.chinadating.Chats.ChatsClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ChatsUpdateRunnable implements Runnable {
    public final int kind;
    public final ChatListFragment presenter;
    public final List chats;

    public ChatsUpdateRunnable(ChatListFragment chatListFragment, ArrayList arrayList, int i) {
        this.kind = i;
        this.presenter = chatListFragment;
        this.chats = arrayList;
    }

    @Override
    public final void run() {
        List list = this.chats;
        ChatListFragment chatListFragment = this.presenter;
        switch (this.kind) {
            case 0:
                // The list is replaced only if it differs. Lists of equal size count as the same
                // when every position has the same receiver and date, and then nothing is redrawn.
                if (chatListFragment.adapter.chats.size() == list.size()) {
                    int size = chatListFragment.adapter.chats.size();
                    int i = 0;
                    boolean z = true;
                    while (true) {
                        if (i < size) {
                            ChatsClass chatsClass = (ChatsClass) chatListFragment.adapter.chats.get(i);
                            ChatsClass chatsClass2 = (ChatsClass) list.get(i);
                            if (!Objects.equals(chatsClass.getUser_receiver(), chatsClass2.getUser_receiver()) || !Objects.equals(chatsClass.getUser_datesent(), chatsClass2.getUser_datesent())) {
                                z = false;
                                break;
                            } else {
                                i++;
                            }
                        } else {
                            break;
                        }
                    }
                    if (z) {
                        return;
                    }
                }
                chatListFragment.adapter.replaceAll((ArrayList) list);
                // After a real replacement the view jumps to the newest chat at the top.
                chatListFragment.scrollToTop();
                return;
            case 1:
                chatListFragment.runIfActive(new ChatsUpdateRunnable(chatListFragment, (ArrayList) list, 2));
                return;
            case 2:
                chatListFragment.adapter.applyChanges(list);
                chatListFragment.updateEmptyState();
                // The adapter and empty state are updated first. The repository write is queued
                // with handler.execute and the argument 2.
                chatListFragment.handler.execute(new ChatsUpdateRunnable(chatListFragment, (ArrayList) list, 3), 2);
                return;
            case 3:
                chatListFragment.repository.insertChats(list);
                return;
            default:
                chatListFragment.runIfActive(new ChatsUpdateRunnable(chatListFragment, (ArrayList) list, 0));
                return;
        }
    }
}

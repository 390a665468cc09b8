/*
 * Routes a freshly loaded chat list back to the screen that asked for it by posting an update
 * runnable onto that screen's handler. The mode picks both the expected target type and the
 * runnable that is built, so a target that does not match its mode fails with a ClassCastException
 * inside dispatch.
 */
package app.listeners;

import com.chat.chinadating.Reports.AdminChatViewActivity;

import app.chat.ChatListFragment;
import app.chat.ChatsUpdateRunnable;

import java.util.ArrayList;

public final class CallbackDispatcher {

    public final int mode;
    public final Object target;


    public CallbackDispatcher( Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Only posts the work; the list is handled later on the handler's thread, not on the calling
     * one.
     */
    public final void dispatch(ArrayList arrayList) {
        switch (mode) {
            case 0:
                AdminChatViewActivity adminChatViewActivity = (AdminChatViewActivity) this.target;
                ChatListRunnable chatListRunnable = new ChatListRunnable(adminChatViewActivity, arrayList, 2);
                adminChatViewActivity.mainHandler.post(chatListRunnable);
                return;
            default:
                ChatListFragment chatListFragment = (ChatListFragment) this.target;
                ChatsUpdateRunnable chatsUpdateRunnable = new ChatsUpdateRunnable(chatListFragment, arrayList, 4);
                chatListFragment.handler.post(chatsUpdateRunnable);
                return;
        }
    }
}

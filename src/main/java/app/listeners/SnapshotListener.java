package app.listeners;

import app.chat.ChatChange;
import app.chat.ChatListFragment;
import app.chat.ChatsUpdateRunnable;
import app.chat.messages.MessageAdapter;
import app.chat.messages.MessageUpdateTask;

import com.chat.chinadating.Chats.ChatsClass;
import com.chat.chinadating.Message.MessageClass;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * R8-merged Firestore snapshot listener (target, kind), called on the main thread:
 * 2 = the chats tab's 5 newest chats (users/{uid}/chats): each one is re-placed in the list (ChatsUpdateRunnable 1);
 * 3 = the last 25 messages of an open chat (MessageAdapter): stored in the message cache and merged into the list.
 * Kinds 0 (AdminChatViewActivity chats) and 1 (AdminMessageActivity receiver document) are the reports area's.
 */
public final class SnapshotListener implements EventListener {
    public final Object target;
    public final int kind;

    public SnapshotListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onEvent(Object value, FirebaseFirestoreException error) {
        switch (kind) {
            case 2: {
                ChatListFragment fragment = (ChatListFragment) target;
                if (error != null) {
                    fragment.retryLoad();
                    return;
                }
                if (value == null || fragment.adapter == null || fragment.repository == null) return;
                fragment.retryCount.set(0);
                // the snapshot's documents replace their rows (a chat newly in the 5 newest is simply added)
                List<DocumentSnapshot> documents = ((QuerySnapshot) value).getDocuments();
                ArrayList changes = new ArrayList(documents.size());
                for (DocumentSnapshot document : documents) {
                    ChatsClass chat = document.toObject(ChatsClass.class);
                    if (chat != null) changes.add(new ChatChange(chat, DocumentChange.Type.MODIFIED));
                }
                if (!changes.isEmpty()) new ChatsUpdateRunnable(fragment, changes, 1).run();
                return;
            }
            case 3: {
                MessageAdapter adapter = (MessageAdapter) target;
                if (error != null || value == null || !adapter.loading.get()) return;
                List<DocumentSnapshot> documents = ((QuerySnapshot) value).getDocuments();
                ArrayList messages = new ArrayList(documents.size());
                for (DocumentSnapshot document : documents) {
                    MessageClass message = document.toObject(MessageClass.class);
                    if (message != null) messages.add(message);
                }
                if (messages.isEmpty()) return;
                MessageAdapter.singleExecutor.execute(new MessageUpdateTask(adapter, messages, 1));
                new MessageUpdateTask(adapter, messages, 0).run();
                return;
            }
            case 1: {
                // AdminMessageActivity: the receiver's document changed
                if (error == null && value != null) new admin.UserFetchListener(target, 1).onSuccess(value);
                return;
            }
            default:
        }
    }
}

/*
 * Runs the chat screen's network work on the shared executor and reports back on the main looper.
 * sendMessage first reads the receiver's chat-list entry to learn its unread count, then sends all
 * four writes in one batch, so they land together or not at all. On success it posts onSent
 * through handler; any exception passes onFail and the image URL to DispatchTask kind 23. loadUser
 * only queues DispatchTask kind 22 with the callback. profileListener starts null.
 */
package app.chat.messages;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.chat.handlers.DispatchTask;
import app.media.AppDatabase;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;

import executors.ExecutorPool;
import ui.listeners.AppExecutors;

/**
 * The chat screen's repository (MessageActivity.chatRepository): profile loads (DispatchTask 22), sending a message
 * and the image uploader. A message is written to both users' copies of the conversation
 * (users/{uid}/chats/{partner}/chats) and both chat-list documents (users/{uid}/chats/{partner}: last message, partner
 * name and photo; the receiver's unread count goes up by one).
 */
public final class BlockChecker {
    public final Activity activity;
    public final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    public final ExecutorPool executor = AppExecutors.instance;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AppDatabase uploads = new AppDatabase();
    public ListenerRegistration profileListener;

    public BlockChecker(Activity activity) {
        this.activity = activity;
    }

    public final void loadUser(String userId, ProfileLoader callback) {
        executor.execute(new DispatchTask(this, userId, callback, 22), 5);
    }

    public final void sendMessage(String from, String to, String text, String imageUrl, String toName, String toThumb,
            String fromName, String fromThumb, Runnable onSent, Object onFail) {
        executor.execute(() -> {
            try {
                DocumentReference myChat = firestore.collection("users").document(from).collection("chats").document(to);
                DocumentReference theirChat = firestore.collection("users").document(to).collection("chats").document(from);
                // The blocking Tasks.await works here only because this lambda runs on the
                // executor thread; Tasks.await throws if called on the main thread.
                DocumentSnapshot their = Tasks.await(theirChat.get());
                long unread = 0L;
                // The unread count may be stored as a number or as text, and anything else counts
                // as 0. For example, "3" gives 3 and the receiver's entry becomes 4, while "abc"
                // or a missing document gives 0 and then 1.
                Object count = their.exists() ? their.get("user_unread") : null;
                if (count instanceof Number) {
                    unread = ((Number) count).longValue();
                } else if (count instanceof String) {
                    try {
                        unread = Long.parseLong((String) count);
                    } catch (NumberFormatException ignored) {
                    }
                }
                HashMap<String, Object> message = new HashMap<>();
                message.put("chat_datesent", FieldValue.serverTimestamp());
                message.put("chat_sender", from);
                message.put("chat_receiver", to);
                message.put("chat_message", text);
                message.put("chat_image", imageUrl);
                message.put("chat_seenchat", "no");
                DocumentReference myMessage = myChat.collection("chats").document();
                WriteBatch batch = firestore.batch();
                batch.set(myMessage, message);
                batch.set(theirChat.collection("chats").document(myMessage.getId()), message);
                // The sender's own list entry gets an unread count of 0 and the partner's name and
                // thumbnail. Merge keeps any fields this map does not set.
                batch.set(myChat, chatEntry(from, to, text, 0L, toName, toThumb), SetOptions.merge());
                // Seen from the receiver's side, the partner is the sender, so user_receiver is
                // set to from as well. Only this entry gets the incremented count.
                batch.set(theirChat, chatEntry(from, from, text, unread + 1, fromName, fromThumb), SetOptions.merge());
                Tasks.await(batch.commit());
                handler.post(onSent);
            } catch (Exception e) {
                // This is reached by any failure in the block: the read, the await being
                // interrupted, or the batch commit.
                new DispatchTask(this, onFail, imageUrl, 23).run();
            }
        }, 5);
    }

    /**
     * A null name or image is left out of the map, so the merge write keeps whatever value the
     * chat-list document already had.
     */
    static HashMap<String, Object> chatEntry(String sender, String partner, String text, long unread, String name,
            String image) {
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("user_datesent", FieldValue.serverTimestamp());
        entry.put("user_sender", sender);
        entry.put("user_receiver", partner);
        entry.put("user_message", text);
        entry.put("user_unread", unread);
        if (name != null) entry.put("user_name", name);
        if (image != null) entry.put("user_image", image);
        return entry;
    }
}

/*
 * Turns the download Uri delivered to onSuccess into a picture message and writes it with one
 * batch into two places: the target user's chat with the receiver and the receiver's chat with the
 * target user. After the commit the activity writes its "Photo" summary through sendMessage,
 * clears busy and re-enables the send button. A failed commit goes to AdminMessageFailureListener
 * kind 3, which does the same reset and shows a toast.
 */
package app.listeners;

import android.net.Uri;
import android.widget.ImageButton;

import com.chat.chinadating.Reports.AdminMessageActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;

// Success listeners merged by R8 (activity, kind) of the admin chat: 0 = the uploaded picture's download address
// (SuccessDispatcher 1): the picture message goes into both users' copies of the conversation, as MessageActivity
// writes its picture messages, then the chat summaries (AdminMessageActivity.sendMessage)
public final class ChatsLoadTask implements OnSuccessListener {
    public final AdminMessageActivity activity;
    public final int kind;

    public ChatsLoadTask(AdminMessageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        AdminMessageActivity activity = this.activity;
        HashMap<String, Object> message = new HashMap<>();
        // The server fills in the time at commit, so both copies carry the server's clock and not
        // the device's.
        message.put("chat_datesent", FieldValue.serverTimestamp());
        // The message is written as sent by targetUserId to receiverId.
        message.put("chat_sender", activity.targetUserId);
        message.put("chat_receiver", activity.receiverId);
        message.put("chat_message", "Photo");
        message.put("chat_image", ((Uri) result).toString());
        message.put("chat_seenchat", "no");
        // document() with no argument makes a new random id locally; the second copy reuses
        // mine.getId(), so both sides hold the message under the same id.
        DocumentReference mine = activity.firestore.collection("users").document(activity.targetUserId)
                .collection("chats").document(activity.receiverId).collection("chats").document();
        // A batch commits both copies together or neither of them.
        WriteBatch batch = activity.firestore.batch();
        batch.set(mine, message);
        batch.set(activity.firestore.collection("users").document(activity.receiverId).collection("chats")
                .document(activity.targetUserId).collection("chats").document(mine.getId()), message);
        // sendMessage runs only once both copies are stored, so the summaries never point to a
        // message that failed to save.
        batch.commit().addOnSuccessListener(done -> {
            activity.sendMessage("Photo");
            activity.busy.set(false);
            if (!activity.isUnusable()) ((ImageButton) activity.binding.sendButton).setEnabled(true);
        }).addOnFailureListener(new AdminMessageFailureListener(activity, 3));
    }
}

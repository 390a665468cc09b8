package app.listeners;

import android.net.Uri;

import com.chat.chinadating.Reports.AdminMessageActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;

import java.util.HashMap;

// Success listener (activity, kind) of the admin chat: 0 = the uploaded image has its download address, it is sent as an image message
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
        Uri uri = (Uri) result;
        HashMap map = new HashMap();
        map.put("chat_datesent", Timestamp.now());
        map.put("chat_dateseen", Timestamp.now());
        map.put("chat_sender", activity.targetUserId);
        map.put("chat_receiver", activity.receiverId);
        map.put("chat_message", "");
        map.put("chat_image", uri.toString());
        map.put("chat_seenchat", "no");
        map.put("delete_sender", "delete");
        map.put("delete_receiver", "delete");
        map.put("user_unread", "0");
        activity.firestore.collection("users").document(activity.targetUserId).collection("chats").document(activity.receiverId)
                .collection("chats").add(map)
                .addOnSuccessListener(new SuccessDispatcher(0, activity, "Image"))
                .addOnFailureListener(new AdminMessageFailureListener(activity, 0));
    }
}

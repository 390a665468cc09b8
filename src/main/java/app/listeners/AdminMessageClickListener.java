/*
 * Routes clicks on the admin messaging screen to an action picked by a kind code fixed at
 * construction: closing the screen, calling observeReceiver, sending the typed text, or opening an
 * image picker. The send path reads the message box and guards with the activity's shared busy
 * flag. It then disables the send button and adds a chat document to Firestore, giving the trimmed
 * text and the activity to the success and failure listeners. The picker path checks the same busy
 * flag, so it does nothing once a send has set it.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.chat.chinadating.Reports.AdminMessageActivity;
import com.google.firebase.Timestamp;
import com.bumptech.glide.request.RequestOptions;
import androidx.activity.result.ActivityResultLauncher;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdminMessageClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 finishes, 1 to 3 call observeReceiver, 4 sends, and any other
     * value opens the gallery.
     */
    public final int kind;
    public final AdminMessageActivity activity;

    public AdminMessageClickListener(AdminMessageActivity adminMessageActivity, int i) {
        this.kind = i;
        this.activity = adminMessageActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AdminMessageActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                RequestOptions imageRequestOptions = AdminMessageActivity.imageOptions;
                activity.finish();
                return;
            case 1:
                RequestOptions imageRequestOptions2 = AdminMessageActivity.imageOptions;
                activity.observeReceiver();
                return;
            case 2:
                RequestOptions imageRequestOptions3 = AdminMessageActivity.imageOptions;
                activity.observeReceiver();
                return;
            case 3:
                RequestOptions imageRequestOptions4 = AdminMessageActivity.imageOptions;
                activity.observeReceiver();
                return;
            case 4:
                RequestOptions imageRequestOptions5 = AdminMessageActivity.imageOptions;
                // Nothing happens when the activity reports itself unusable or when busy is
                // already set by an earlier send.
                if (!activity.isUnusable()) {
                    AtomicBoolean atomicBoolean = activity.busy;
                    if (!atomicBoolean.get()) {
                        String strTrim = ((EditText) activity.binding.messageInput).getText().toString().trim();
                        // Trimming comes first, so a message of only spaces, such as "   ",
                        // becomes empty and is rejected with a toast before any state changes.
                        if (strTrim.isEmpty()) {
                            activity.showToast("Please enter a message");
                            return;
                        }
                        // Busy is set before the write starts, so repeated taps return early; the
                        // send button is disabled as well.
                        atomicBoolean.set(true);
                        ((ImageButton) activity.binding.sendButton).setEnabled(false);
                        HashMap map = new HashMap();
                        // Both timestamps are taken on the device at send time; the seen flag
                        // starts as "no" and the unread count as the string "0".
                        map.put("chat_datesent", Timestamp.now());
                        map.put("chat_dateseen", Timestamp.now());
                        // The sender is targetUserId and the receiver is receiverId; the same pair
                        // forms the document path below.
                        map.put("chat_sender", activity.targetUserId);
                        map.put("chat_receiver", activity.receiverId);
                        map.put("chat_message", strTrim);
                        map.put("chat_seenchat", "no");
                        map.put("delete_sender", "delete");
                        map.put("delete_receiver", "delete");
                        map.put("user_unread", "0");
                        // Adds an auto-id document under
                        // users/{targetUserId}/chats/{receiverId}/chats.
                        activity.firestore.collection("users").document(activity.targetUserId).collection("chats").document(activity.receiverId).collection("chats").add(map).addOnSuccessListener(new SuccessDispatcher(0, activity, strTrim)).addOnFailureListener(new AdminMessageFailureListener(activity, 0));
                        return;
                    }
                    return;
                }
                return;
            default:
                if (!activity.busy.get()) {
                    try {
                        Intent intentCreateChooser = Intent.createChooser(new Intent("android.intent.action.GET_CONTENT").setType("image/*"), "Select Image");
                        androidx.lifecycle.I_2 imagePicker = activity.imagePicker;
                        imagePicker.getClass();
                        ((ActivityResultLauncher) imagePicker.b).launch(intentCreateChooser);
                        return;
                    } catch (Exception unused) {
                        activity.showToast("Failed to open gallery");
                        return;
                    }
                }
                return;
        }
    }
}

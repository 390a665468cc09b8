/*
 * Click listener for MessageActivity whose integer action picks one handler: closing the screen,
 * opening the image picker, sending the typed text, or, for any other value, requesting the other
 * user's profile with an ImageCallbackHandler as callback, whose applyState stores the block flags
 * and whose onError shows a toast.
 */
package app.chat.messages;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.I_2;

import app.profile.tasks.ProfileRepository;

import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.R;

import androidx.activity.result.ActivityResultLauncher;

/**
 * Click listener for MessageActivity's buttons; the action selects which handler runs.
 */
public final class MessageClickListener implements View.OnClickListener {

    public final int action;
    public final MessageActivity activity;

    public MessageClickListener(MessageActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0 -> {
                // close the chat screen
                String currentAct = MessageActivity.activeChatUser;
                activity.finish();
            }
            case 1 -> {
                // open the image picker unless sending is blocked
                MessageActivity a = activity;
                // A true result from canSendMessage stops the click, so the picker opens only when
                // it returns false.
                if (a.canSendMessage(a.otherUserId, null)) return;
                try {
                    // The launcher is read from field b of backPressedDispatcher and cast; any
                    // failure along the way, including a failed cast, is swallowed.
                    I_2 picker = a.backPressedDispatcher;
                    Intent intent = Intent.createChooser(new Intent("android.intent.action.GET_CONTENT")
                            .setType("image/*"), "Select Image");
                    ((ActivityResultLauncher) picker.b).launch(intent);
                } catch (Exception e) {
                    // ignored
                }
            }
            case 2 -> {
                // send the typed text message
                String currentAct = MessageActivity.activeChatUser;
                MessageActivity a = activity;
                if (a.isUiGone()) return;
                String text = ((EditText) a.binding.messageText).getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and
                // shows the type-message toast.
                if (text.isEmpty()) {
                    a.showToastResource(R.string.type_message);
                    return;
                }
                if (a.canSendMessage(a.otherUserId, text)) return;
                // The pending name and thumbnail are the values stored by MessageLoadCallback
                // action 0. The two tasks are MessageActivityTask action 1, which scrolls to the
                // last item, and action 2, which shows the verify-account toast. The input is
                // cleared as soon as the call returns.
                a.chatRepository.sendMessage(a.currentUserId, a.otherUserId, text, null, a.profileName, a.profileThumb, a.pendingStateA, a.pendingStateB, new MessageActivityTask(a, 1), new MessageActivityTask(a, 2));
                ((EditText) a.binding.messageText).setText("");
            }
            default -> {
                // request the profile of the other user with ImageCallbackHandler as callback
                String currentAct = MessageActivity.activeChatUser;
                MessageActivity a = activity;
                ProfileRepository.getInstance(a).requestProfile(a.otherUserId, new ImageCallbackHandler(a));
            }
        }
    }
}

/*
 * Reports an image processing failure: action 0 shows the verify-account toast on the activity
 * behind the wrapped MessageResultCallback, actions 1 to 5 pass a fixed English message to the
 * callback's openChat, and any other action passes a generic processing-failed message.
 */
package app.chat.messages;

import app.ui.DelegatingCallback;

import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.R;

/**
 * Runnable that reports image upload failures; the action selects the message.
 */
public final class UploadFailureTask implements Runnable {

    public final int action;
    public final DelegatingCallback callback;

    public UploadFailureTask(DelegatingCallback callback, int action) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (action) {
            case 0 -> {
                // The callback's target must be a MessageResultCallback, as set in onImagePicked;
                // any other target throws ClassCastException.
                MessageActivity a = ((MessageResultCallback) callback.target).activity;
                String currentAct = MessageActivity.activeChatUser;
                a.showToastResource(R.string.verify_account);
            }
            case 1 -> callback.openChat("Failed to upload image");
            case 2 -> callback.openChat("Failed to get download URL");
            case 3 -> callback.openChat("Failed to load image");
            case 4 -> callback.openChat("Failed to compress image");
            case 5 -> callback.openChat("Out of memory");
            default -> callback.openChat("Processing failed");
        }
    }
}

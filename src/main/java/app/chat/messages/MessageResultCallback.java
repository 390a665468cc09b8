/*
 * Serves MessageActivity as upload callback, loader callback and activity-result callback at once.
 * The picker result reaches onActivityResult, which passes a usable URI to onImagePicked; that
 * shows a progress message and submits a BackgroundTask to the uploads executor, with this object
 * wrapped in a DelegatingCallback. Upload errors and onFinished both dismiss the progress dialog,
 * while onSuccess and onCancel choose their body from the action.
 */
package app.chat.messages;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.chat.ChatLogger;
import app.chat.handlers.BackgroundTask;
import app.ui.DelegatingCallback;

import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.R;

import app.media.AppDatabase;

import java.util.concurrent.ExecutorService;

import upload.UploadCallback;

/**
 * Callback for chat operations and image uploads of {@link MessageActivity};
 * the action selects which body runs in {@link #onSuccess(Object)} and {@link #onCancel()}.
 */
public final class MessageResultCallback implements UploadCallback, ProfileLoader, ActivityResultCallback {

    public final int action;
    public final MessageActivity activity;

    public MessageResultCallback(MessageActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        // Action 1 is a cancelled operation with the progress dialog up; every other action shows
        // the set-id toast.
        switch (action) {
            case 1: {
                String currentAct = MessageActivity.activeChatUser;
                MessageActivity a = activity;
                a.dismissProgressDialog();
                a.showToastResource(R.string.operation_cancelled);
                break;
            }
            default: {
                String currentAct = MessageActivity.activeChatUser;
                activity.showToastResource(R.string.set_id);
                break;
            }
        }
    }

    @Override
    public void onFinished() {
        String currentAct = MessageActivity.activeChatUser;
        activity.dismissProgressDialog();
    }

    @Override
    public void onSuccess(Object result) {
        switch (action) {

            case 1: {
                // chat removed: clear it locally, dismiss and finish
                MessageActivity a = activity;
                String deletedUserId = a.otherUserId;
                ChatLogger.INSTANCE.removeChat(deletedUserId);
                a.dismissProgressDialog();
                a.finish();
                break;
            }
            default: {
                MessageActivity a = activity;
                if (a.chatRepository != null) {
                    // blockStatusKnown is cleared before checkBlockStatus runs;
                    // ImageCallbackHandler.applyState sets it true again when it stores block
                    // flags.
                    a.blockStatusKnown = false;
                    a.showToastResource(R.string.message_deleted);
                    a.checkBlockStatus();
                }
                break;
            }
        }
    }

    // The image picker's result (MessageActivity's launcher, action 0): the picked image is uploaded
    @Override
    public void onActivityResult(Object result) {
        ActivityResult picked = (ActivityResult) result;
        // All three checks are needed: a cancelled picker returns a non-OK code, and an OK result
        // may still lack an intent or a URI.
        if (picked.getResultCode() == android.app.Activity.RESULT_OK && picked.getData() != null
                && picked.getData().getData() != null) {
            onImagePicked(picked.getData().getData());
        }
    }

    @Override
    public void onUploadError(String errorMessage) {
        String currentAct = MessageActivity.activeChatUser;
        MessageActivity a = activity;
        a.dismissProgressDialog();
        a.showToast(errorMessage);
    }

    /**
     * Image picker selection: show progress and upload the image in the background.
     */
    @Override
    public void onImagePicked(Uri uri) {
        MessageActivity a = activity;
        // The progress message is shown before the task is submitted, and onFinished or
        // onUploadError dismisses it.
        a.showProgressMessage(a.getString(R.string.processing_image));
        MessageActivity current = activity;
        BlockChecker repository = current.chatRepository;
        String userId = current.currentUserId;
        // This object becomes the DelegatingCallback's target, which UploadFailureTask casts back
        // to MessageResultCallback to reach the activity.
        DelegatingCallback callback = new DelegatingCallback(this, 16);
        AppDatabase database = repository.uploads;
        ((ExecutorService) database.executor).submit(new BackgroundTask(database, current, uri, callback, userId));
    }

}

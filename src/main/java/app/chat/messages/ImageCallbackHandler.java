package app.chat.messages;

import android.content.Intent;

import app.profile.tasks.MessageCallback;

import com.chat.chinadating.Message.FullImageActivity;
import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.R;

/**
 * Handles block-status results for the chat and image clicks.
 * <ul>
 *   <li>{@link #applyState(boolean, boolean)} stores the block flags and updates the activity.
 *   <li>{@link #onError(String)} shows an error toast.
 *   <li>{@link #openFullImage(String)} opens the URL in {@link FullImageActivity}
 *       through the {@code "image_url"} intent extra.
 * </ul>
 */
public final class ImageCallbackHandler
        implements MessageCallback, ImageClickListener {

    public final MessageActivity activity;

    public ImageCallbackHandler(MessageActivity activity) {
        this.activity = activity;
    }

    /**
     * All three fields are set before updateBlockState so the redraw reads the new flags;
     * blockStatusKnown stays true until a callback clears it and asks checkBlockStatus again.
     */
    public void applyState(boolean blockedByPeer, boolean blockedByMe) {
        activity.isBlockedByPeer = blockedByPeer;
        activity.isBlockedByMe   = blockedByMe;
        activity.blockStatusKnown = true;
        activity.updateBlockState();
    }

    @Override
    public void onError(String error) {
        String currentAct = MessageActivity.activeChatUser;
        // The error text is ignored; the same full_image_error string is shown for every error.
        activity.showToast(activity.getString(R.string.full_image_error));
    }

    @Override
    public void openFullImage(String imageUrl) {
        String currentAct = MessageActivity.activeChatUser;
        // FullImageActivity must read the URL under the same "image_url" key.
        Intent intent = new Intent(activity, FullImageActivity.class);
        intent.putExtra("image_url", imageUrl);
        activity.startActivity(intent);
    }


}

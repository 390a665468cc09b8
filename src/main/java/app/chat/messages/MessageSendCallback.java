/*
 * Profile-loader callback for MessageActivity. Action 0 handles the other user's profile; every
 * other action handles a chat operation, showing the unblock-failed toast on cancel and, on
 * success, the message-failed toast plus a fresh block check.
 */
package app.chat.messages;

import app.tasks.ActionRunnable;

import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.R;

/**
 * Callback for profile loading and chat operations of {@link MessageActivity};
 * the action selects which body runs.
 */
public final class MessageSendCallback implements ProfileLoader {

    public final int action;
    public final MessageActivity activity;

    public MessageSendCallback(MessageActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        switch (action) {
            case 0: {
                // A cancelled profile load posts ActionRunnable action 10 on the main handler
                // instead of acting here.
                activity.mainHandler.post(new ActionRunnable(this, 10));
                break;
            }
            default: {
                String currentAct = MessageActivity.activeChatUser;
                activity.showToastResource(R.string.unblock_failed);
                break;
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        switch (action) {
            case 0: {
                // profile loaded: store it, cancel the pending retry and update the header
                UserProfileStore data = (UserProfileStore) result;
                MessageActivity a = activity;
                a.profileName = data.name;
                a.profileThumb = data.thumb;
                a.profileStatus = data.status;

                // The pending retry is a MessageActivityTask posted on the main handler. Removing
                // it stops a header refresh that is no longer needed, and nulling the field keeps
                // later loads from removing it again.
                MessageActivityTask retry = a.pendingRetry;
                if (retry != null) {
                    a.mainHandler.removeCallbacks(retry);
                    a.pendingRetry = null;
                }
                a.updateProfileHeader();
                break;
            }
            default: {
                MessageActivity a = activity;
                if (a.chatRepository != null) {
                    // As in MessageResultCallback, blockStatusKnown is cleared before the re-check
                    // so the block flags count as stale.
                    a.blockStatusKnown = false;
                    a.showToastResource(R.string.message_failed);
                    a.checkBlockStatus();
                }
                break;
            }
        }
    }



}

/*
 * Profile-loader callback for MessageActivity whose action picks the body: 0 stores the loaded
 * name and thumbnail as pending state, 1 dismisses the progress dialog and shows a result toast,
 * and any other action shows the result string in the status text.
 */
package app.chat.messages;

import android.widget.TextView;

import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.R;

import databinding.ActivityAdminMessageBinding;

/**
 * Callback for profile and chat operations of {@link MessageActivity};
 * the action selects which body runs.
 */
public final class MessageLoadCallback implements ProfileLoader {

    public final int action;
    public final MessageActivity activity;

    public MessageLoadCallback(MessageActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    private void clearLoading() {
    }

    private void clearPending() {
    }

    @Override
    public void onCancel() {
        // Action 0, and any action other than 1, ignores a cancel.
        switch (action) {
            case 0: {
                break;
            }
            case 1: {
                String currentAct = MessageActivity.activeChatUser;
                MessageActivity a = activity;
                a.dismissProgressDialog();
                a.showToastResource(R.string.operation_cancelled);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The result is cast per action: UserProfileStore for 0, Void for 1, String otherwise; a
     * result of another type throws ClassCastException.
     */
    @Override
    public void onSuccess(Object result) {
        switch (action) {
            case 0: {
                UserProfileStore data = (UserProfileStore) result;
                MessageActivity a = activity;
                // These pending values are what MessageClickListener passes to sendMessage with
                // each text message.
                a.pendingStateA = data.name;
                a.pendingStateB = data.thumb;
                break;
            }

            case 1: {
                Void v = (Void) result;
                String currentAct = MessageActivity.activeChatUser;
                MessageActivity a = activity;
                a.dismissProgressDialog();
                a.showToastResource(R.string.full_image_optimized);
                break;
            }
            default: {
                String text = (String) result;
                // The status text is set only while the activity still has a binding.
                ActivityAdminMessageBinding b = activity.binding;
                if (b != null) {
                    ((TextView) b.statusText).setText(text);
                }
                break;
            }
        }
    }
}

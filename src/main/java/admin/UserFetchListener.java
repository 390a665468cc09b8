/*
 * Fills AdminMessageActivity's toolbar once the receiver's user document arrives. It shows the
 * stored user_name, or falls back to the receiver id, above the receiver id, and loads user_thumb
 * into the avatar.
 */
package admin;

import android.text.TextUtils;
import android.widget.TextView;

import com.chat.chinadating.Reports.AdminMessageActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

/** users/{receiver} of AdminMessageActivity (kind 1): shows the receiver's name, id and photo in the toolbar. */
public final class UserFetchListener implements OnSuccessListener {
    public final Object target;
    public final int kind;

    public UserFetchListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        AdminMessageActivity activity = (AdminMessageActivity) this.target;
        DocumentSnapshot doc = (DocumentSnapshot) result;
        // Nothing changes if the screen can no longer be used or the document is absent.
        if (activity.isUnusable() || doc == null || !doc.exists()) {
            return;
        }
        // A missing or empty user_name falls back to the receiver id in the title.
        String name = doc.getString("user_name");
        ((TextView) activity.binding.titleText).setText(TextUtils.isEmpty(name) ? activity.receiverId : name);
        ((TextView) activity.binding.subtitleText).setText(activity.receiverId);
        String thumb = doc.getString("user_thumb");
        // The thumbnail is loaded only when a Glide manager exists and the value is a non-empty
        // http URL. Otherwise the avatar gets the fixed drawable.
        if (activity.glideRequests != null && !TextUtils.isEmpty(thumb) && thumb.startsWith("http")) {
            activity.glideRequests.load(thumb).into(activity.binding.avatarImage);
        } else {
            activity.binding.avatarImage.setImageResource(2131231076);
        }
    }
}

/*
 * One object serves the admin chat as both the error callback of profile requests and the click
 * listener for message images, and sends both back to the activity.
 */
package app.listeners;

import android.content.Intent;

import app.chat.messages.ImageClickListener;
import app.profile.tasks.MessageCallback;
import com.chat.chinadating.Message.FullImageActivity;
import com.chat.chinadating.Reports.AdminMessageActivity;

/** AdminMessageActivity's callback: requestProfile failures (toast) and taps on a message image (full-screen view, as MessageActivity). */
public final class AdminProfileCallback implements MessageCallback, ImageClickListener {
    public final AdminMessageActivity activity;

    public AdminProfileCallback(AdminMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(String message) {
        activity.showToast(message);
    }

    @Override
    public final void openFullImage(String imageUrl) {
        // A tap that arrives after the activity became unusable starts nothing; otherwise the
        // image address travels in the "image_url" extra.
        if (activity.isUnusable()) return;
        activity.startActivity(new Intent(activity, FullImageActivity.class).putExtra("image_url", imageUrl));
    }
}

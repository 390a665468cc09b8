/*
 * Handles the two clicks of UserPostsActivity: kind 0 finishes the activity, and any other kind
 * asks for confirmation before deleting all of the user's posts.
 */
package app.posts;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ActionClickListener;

import com.chat.chinadating.Posts.UserPostsActivity;

/** UserPostsActivity's clicks: 0 = toolbar back, 1 = the FAB: delete all of the user's posts, once confirmed (ActionClickListener 9). */
public final class UserPostsClickListener implements View.OnClickListener {
    public final UserPostsActivity activity;
    public final int kind;

    public UserPostsClickListener(UserPostsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                return;
            default:
                // The dialog opens only while the activity is active and no action is running, so
                // taps during a deletion do nothing; confirming runs ActionClickListener kind 9 on
                // the activity.
                if (activity.isActive() && !activity.actionInProgress.get()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Delete All Posts")
                            .setMessage("Delete ALL your posts? This cannot be undone.")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("DELETE ALL", new ActionClickListener(activity, 9))
                            .setNegativeButton("Cancel", null)
                            .show();
                }
                return;
        }
    }
}

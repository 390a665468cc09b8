package app.posts;

import android.content.Intent;
import android.view.View;

import com.chat.chinadating.Posts.SubmitActivity;
import com.chat.chinadating.Posts.UserPostsActivity;

/** UserPostsActivity's clicks: 0 = toolbar back, 1 = the FAB (write a new post). */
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
                activity.startActivity(new Intent(activity, SubmitActivity.class));
                return;
        }
    }
}

package app.profile.tasks;

import com.chat.chinadating.Profile.ProfileActivity;

import ui.listeners.ImageClickListener;
import ui.listeners.ImageListener;

/** ProfileActivity's Carousel callback: the pager adapter loads the profile's photos and a tap opens them through it. */
public final class CommentComparator implements ImageListener, ImageClickListener {
    public final ProfileActivity activity;

    public CommentComparator(ProfileActivity activity) {
        this.activity = activity;
    }
}

/*
 * Handles a click on one carousel image by opening SliderActivity at that image's position, taking
 * the photo list and profile uid from the ProfileActivity reached through the carousel's image
 * click listener.
 */
package ui.listeners;

import android.content.Intent;
import android.view.View;

import com.chat.chinadating.Profile.ProfileActivity;
import com.chat.chinadating.Slider.SliderActivity;
import com.chat.chinadating.java.Carousel;

import app.profile.tasks.CommentComparator;

import java.util.ArrayList;

public final class CarouselImageClickListener implements View.OnClickListener {
    public final Carousel carousel;
    public final int position;

    public CarouselImageClickListener(Carousel carousel, int position) {
        this.carousel = carousel;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        ImageClickListener cacheTask = carousel.imageClickListener;
        if (cacheTask != null) {
            // The listener is cast to CommentComparator to reach its activity, so a listener of
            // any other type would throw ClassCastException here.
            ProfileActivity profileActivity = ((CommentComparator) cacheTask).activity;
            if (profileActivity.hierarchies != null) {
                // Nothing opens until the activity's photo list is loaded; the extras carry a new
                // ArrayList copy of that list together with its size.
                profileActivity.startActivity(new Intent(profileActivity, SliderActivity.class)
                        .putExtra("image_position", position)
                        .putExtra("user_uid", profileActivity.profileUid)
                        .putExtra("image_size", profileActivity.hierarchies.size())
                        .putStringArrayListExtra("image_covers",
                                new ArrayList<>(profileActivity.hierarchies)));
            }
        }
    }
}

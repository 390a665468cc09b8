/*
 * Pager adapter that shows one carousel image per page, reusing a fixed pool of ImageViews held by
 * the Carousel and loading each page's profile photo with Glide through the ProfileActivity
 * reached via the carousel's image listener. Page count comes from carousel.imageCount, and
 * because the page objects are the ImageViews themselves, isViewFromObject compares identity.
 */
package ui.listeners;

import app.chat.handlers.AlertDialogBuilder;
import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.chat.chinadating.Profile.ProfileActivity;
import com.chat.chinadating.java.Carousel;

import app.profile.tasks.CommentComparator;

import java.util.ArrayList;

public final class CarouselPagerAdapter extends PagerAdapter {
    public final Carousel carousel;

    public CarouselPagerAdapter(Carousel carousel) {
        super();
        this.carousel = carousel;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public final int getCount() {
        return carousel.imageCount;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Carousel carousel = this.carousel;
        int count = 9;
        // Views come from a pool indexed modulo 9, so pages 0 and 9 share images[0]; a view
        // attached to another parent is detached first, and one already in this container is
        // returned as is, without reloading.
        ImageView imageView = carousel.images[position % count];
        ViewParent parent = imageView.getParent();

        if (parent != null) {
            if (parent == container)
                return imageView;
            ((ViewGroup) parent).removeView(imageView);
        }

        ImageListener cacheTask2 = carousel.imageListener;
        if (cacheTask2 != null) {
            ProfileActivity profileActivity = ((CommentComparator) cacheTask2).activity;
            ArrayList<String> photos = profileActivity.hierarchies;
            // Loading is skipped when the photo list is null or has no entry at this position, so
            // the view keeps whatever it showed before.
            if (photos != null && position < photos.size()) {
                Object cover = photos.get(position);

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestBuilder request = profileActivity.requestManager.as(
                        Drawable.class).load("default_cover".equals(cover) ? Integer.valueOf(2131231076) : cover);
                TransitionOptions transitionOptions = DrawableTransitionOptions.withCrossFade(300);
                ((RequestBuilder) request.transition(transitionOptions)
                        .error(2131231076)).into(imageView);
            }
        }

        container.addView(imageView);
        return imageView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

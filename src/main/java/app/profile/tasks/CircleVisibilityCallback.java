/*
 * Glide request listener that swaps between a placeholder Circle and an image Circle. When a load
 * fails, the placeholder is shown (visibility 0) and the image hidden (8). When the resource is
 * ready, the placeholder is hidden, the image shown, and the avatar view made unclickable.
 */
package app.profile.tasks;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RoundedImageView;

public final class CircleVisibilityCallback implements RequestListener {
    public final Circle placeholderView;
    public final Circle imageView;
    public final RoundedImageView avatarView;
    public CircleVisibilityCallback(Circle placeholderView, Circle imageView, RoundedImageView avatarView) {
        this.placeholderView = placeholderView;
        this.imageView = imageView;
        this.avatarView = avatarView;
    }
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        this.placeholderView.setVisibility(0);
        this.imageView.setVisibility(8);
        // Returning false lets Glide carry on with its default handling, such as applying the
        // error drawable to the target.
        return false;
    }
    @Override
    public boolean onResourceReady(Object obj, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) obj;
        this.avatarView.setClickable(false);
        this.placeholderView.setVisibility(8);
        this.imageView.setVisibility(0);
        // Returning false lets Glide set the loaded drawable on the target itself; the listener
        // changes visibility only.
        return false;
    }
}

package app.profile.tasks;

import android.graphics.drawable.Drawable;

import request.ImageLoadCallback;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RoundedImageView;

public final class CircleVisibilityCallback implements ImageLoadCallback {
    public final Circle placeholderView;
    public final Circle imageView;
    public final RoundedImageView avatarView;
    public CircleVisibilityCallback(Circle placeholderView, Circle imageView, RoundedImageView avatarView) {
        this.placeholderView = placeholderView;
        this.imageView = imageView;
        this.avatarView = avatarView;
    }
    @Override
    public void showLoading() {
        this.placeholderView.setVisibility(0);
        this.imageView.setVisibility(8);
    }
    @Override
    public void showImage(Object obj) {
        Drawable drawable = (Drawable) obj;
        this.avatarView.setClickable(false);
        this.placeholderView.setVisibility(8);
        this.imageView.setVisibility(0);
    }
}

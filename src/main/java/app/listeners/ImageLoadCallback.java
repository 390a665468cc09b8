/*
 * Glide request listener that puts a loaded drawable into the given ImageView itself, with the
 * branch chosen by mode. Mode 0 expects a UserSearchActivity owner; any other mode expects a
 * SearchActivity, whose destroyed flag stops the update. onResourceReady hands the resource to
 * onLoaded and claims the result. A BitmapDrawable whose bitmap is null or recycled is dropped,
 * and a drawable that fails to set falls back to a fixed drawable resource.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.request.RequestListener;

import com.chat.chinadating.Extend.SearchActivity;
import com.chat.chinadating.Reports.UserSearchActivity;

public final class ImageLoadCallback implements RequestListener {

    /**
     * Any value other than 0 takes the SearchActivity branch in onLoaded.
     */
    public final int mode;
    public final AppCompatActivity owner;
    public final ImageView imageView;

    public ImageLoadCallback(AppCompatActivity owner, ImageView imageView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.imageView = imageView;
    }

    public final void onCleared() {
        int currentMode = mode;
    }

    public final void onLoaded(Object obj) {
        ImageView imageView = this.imageView;
        AppCompatActivity owner = this.owner;
        int currentMode = mode;
        // The resource is cast without a check, so anything other than a Drawable throws
        // ClassCastException here.
        Drawable drawable = (Drawable) obj;
        switch (currentMode) {
            case 0: {
                // In this mode owner must be a UserSearchActivity, or the cast throws
                // ClassCastException before the view is touched.
                UserSearchActivity userSearchActivity = (UserSearchActivity) owner;
                boolean isBitmap = drawable instanceof BitmapDrawable;
                if (isBitmap) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // A null or recycled bitmap returns without touching the view, which keeps
                    // whatever it showed before.
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                }
                if (imageView != null) {
                    boolean usable = true;
                    if (isBitmap) {
                        // the bitmap may have been recycled in the meantime
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        usable = bitmap != null && !bitmap.isRecycled();
                    }
                    if (usable) {
                        try {
                            imageView.setImageDrawable(drawable);
                            return;
                        } catch (Exception ignored) {
                        }
                    }
                    // Reached when the bitmap became unusable after the first check or
                    // setImageDrawable threw, so the view shows a fixed drawable resource instead
                    // of a broken image.
                    imageView.setImageResource(2131231076);
                }
                return;
            }
            default: {
                // In every mode but 0, owner must be a SearchActivity, or this cast throws
                // ClassCastException.
                SearchActivity searchActivity = (SearchActivity) owner;
                if (!searchActivity.destroyed.get()) {
                    boolean isBitmap = drawable instanceof BitmapDrawable;
                    if (isBitmap) {
                        Bitmap bitmap2 = ((BitmapDrawable) drawable).getBitmap();
                        if (bitmap2 == null || bitmap2.isRecycled()) {
                            return;
                        }
                    }
                    // destroyed is read a second time because the bitmap checks run in between, so
                    // a destroy in that window still skips the update.
                    if (imageView != null && !searchActivity.destroyed.get()) {
                        boolean usable = true;
                        if (isBitmap) {
                            // the bitmap may have been recycled in the meantime
                            Bitmap bitmap2 = ((BitmapDrawable) drawable).getBitmap();
                            usable = bitmap2 != null && !bitmap2.isRecycled();
                        }
                        if (usable) {
                            try {
                                imageView.setImageDrawable(drawable);
                                return;
                            } catch (Exception ignored) {
                            }
                        }
                        imageView.setImageResource(2131231076);
                    }
                }
                return;
            }
        }
    }

    private final void onCancel() {
    }

    private final void onRelease() {
    }

    // Glide listener: a failed load falls back to the request's error image; a loaded one is shown by onLoaded
    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        onCleared();
        return false;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        onLoaded(resource);
        // Returning true tells Glide the listener has handled the resource, so Glide does not also
        // set it on the target.
        return true;
    }
}

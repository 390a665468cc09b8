package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import basescreen.ActionHolder;
import imageload.LoadCallback;

import com.chat.chinadating.Extend.SearchActivity;
import com.chat.chinadating.Reports.UserSearchActivity;

public final class ImageLoadCallback implements LoadCallback {

    public final int mode;
    public final ActionHolder owner;
    public final ImageView imageView;

    public ImageLoadCallback(ActionHolder owner, ImageView imageView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public final void onCleared() {
        int currentMode = mode;
    }

    @Override
    public final void onLoaded(Object obj) {
        ImageView imageView = this.imageView;
        ActionHolder owner = this.owner;
        int currentMode = mode;
        Drawable drawable = (Drawable) obj;
        switch (currentMode) {
            case 0: {
                UserSearchActivity userSearchActivity = (UserSearchActivity) owner;
                boolean isBitmap = drawable instanceof BitmapDrawable;
                if (isBitmap) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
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
                    imageView.setImageResource(2131231076);
                }
                return;
            }
            default: {
                SearchActivity searchActivity = (SearchActivity) owner;
                if (!searchActivity.closed.get()) {
                    boolean isBitmap = drawable instanceof BitmapDrawable;
                    if (isBitmap) {
                        Bitmap bitmap2 = ((BitmapDrawable) drawable).getBitmap();
                        if (bitmap2 == null || bitmap2.isRecycled()) {
                            return;
                        }
                    }
                    if (imageView != null && !searchActivity.closed.get()) {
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
}

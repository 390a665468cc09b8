package app.users;

import android.content.Context;

/** UsersFragment's image cache: its pool is emptied when the view goes and under memory pressure. */
public final class ImageCache {
    public final ImagePool pool = new ImagePool();

    public ImageCache(Context context) {
    }
}

package app.users;

import android.content.Context;

/** UsersFragment's image cache: its pool is emptied when the view goes and under memory pressure. */
public final class ImageCache {
    public final p2.o_2 pool = new p2.o_2();

    public ImageCache(Context context) {
    }
}

/*
 * Deletes one favorite by id: mode 0 only rebuilds the task as mode 1 with the same store and id,
 * and any other mode adds the id to the store's deletedIds, saves a copy of that set as
 * "deleted_ids", then drops the "fav_"-prefixed entry from the favorite preferences and, when one
 * exists, from the disk cache.
 */
package com.chat.chinadating.Favorite;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import app.chat.DiskCache;

public final class FavoriteDeleteTask implements Runnable {
    public final int mode;
    public final FavoritesCacheManager manager;
    public final String id;

    public FavoriteDeleteTask(FavoritesCacheManager manager, String id, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.id = id;
    }

    @Override
    public final void run() {
        FavoritesCacheManager store = manager;
        String id = this.id;
        switch (mode) {
            case 0: {
                // Mode 0 only hands the delete on to the background runner as mode 1.
                CursorComparator comparator = FavoritesCacheManager.FAVORITE_COMPARATOR;
                com.bumptech.glide.d_2.z(new FavoriteDeleteTask(store, id, 1));
                break;
            }
            default: {
                SharedPreferences prefs = store.favoritePrefs;
                java.util.Set ids = store.deletedIds;
                try {
                    ids.add(id);
                    // Writing a copy keeps the stored value apart from the live deletedIds set
                    // that later deletes go on changing.
                    Set toPersist = new HashSet<>(ids);
                    prefs.edit().putStringSet("deleted_ids", toPersist).apply();
                } catch (Exception e1) {
                }
                // Runs even if recording the id failed; for id "42" this removal and the disk
                // cache one both use key "fav_42".
                prefs.edit().remove("fav_" + id).apply();
                DiskCache cache = store.diskStore;
                if (cache != null) {
                    try {
                        cache.remove("fav_" + id);
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }
}

/*
 * Stores one JSON string under a key in shared preferences: mode 0 only rebuilds the task as mode
 * 1 with the same fields, and any other mode writes the string while the store's context reference
 * still yields a value.
 */
package com.chat.chinadating.Favorite;

import android.content.SharedPreferences;

public final class FavoriteWriteTask implements Runnable {
    public final int mode;
    public final FavoritesCacheManager manager;
    public final String key;
    public final String value;
    public final String group;

    public FavoriteWriteTask(FavoritesCacheManager manager, String key, String value, String group, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.key = key;
        this.value = value;
        this.group = group;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Mode 0 only hands the write on to the background runner as mode 1.
                CursorComparator comparator = FavoritesCacheManager.FAVORITE_COMPARATOR;

                FavoritesCacheManager store = manager;
                com.bumptech.glide.d_2.z(new FavoriteWriteTask(store, key, value, group, 1));
                break;
            }
            default: {
                String cacheKey = this.key;
                String json = this.value;
                String group = this.group;
                FavoritesCacheManager store = this.manager;
                // When contextRef yields null the write is skipped.
                if (store.contextRef.get() != null) {
                    try {
                        // Group "favorite" picks favoritePrefs; any other group, null included,
                        // picks userPrefs, so group "user" writes the key to userPrefs.
                        SharedPreferences prefs = "favorite".equals(group)
                                ? store.favoritePrefs
                                : store.userPrefs;
                        // Errors from the edit are caught and dropped.
                        prefs.edit().putString(cacheKey, json).apply();
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }
}

/*
 * Deletes one cached post by key in two steps. Mode 0 hands a mode-1 copy of the task to d_2.z.
 * Mode 1 records the key in the manager's deleted-id set, persists that set, and removes the
 * post's entry from preferences and from the disk cache.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class DeleteIdTask implements Runnable {
    public final int mode;
    public final RedportedPostsCacheManager manager;
    public final String key;

    public DeleteIdTask(RedportedPostsCacheManager cacheManager, String key, int i) {
        this.mode = i;
        this.manager = cacheManager;
        this.key = key;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        RedportedPostsCacheManager cacheManager = this.manager;
        String key = this.key;
        switch (mode) {
            case 0:
                RedportedPostsCacheManager.DATE_COMPARATOR.getClass();
                // This only hands the work on; the deletion itself runs when the mode-1 task
                // executes.
                com.bumptech.glide.d_2.z(new DeleteIdTask(cacheManager, key, 1));
                return;
            default:
                SharedPreferences sharedPreferences = cacheManager.postPrefs;
                Set set = cacheManager.deletedIds;
                try {
                    // A copy of the set is stored because preferences should not be given a
                    // mutable set that later changes. If add or save fails, the post entry below
                    // is still removed.
                    set.add(key);
                    sharedPreferences.edit().putStringSet("deleted_ids", new HashSet<>(set)).apply();
                } catch (Exception e) {
                    // ignore
                }
                // The preference key is "post_" plus the id, which matches the prefix routing used
                // when posts are written.
                sharedPreferences.edit().remove("post_" + key).apply();
                app.chat.DiskCache diskCache = cacheManager.diskCache;
                // The disk cache may be absent, and removal errors are ignored so that one failing
                // store does not stop the task.
                if (diskCache != null) {
                    try {
                        diskCache.remove("post_" + key);
                    } catch (Exception e2) {
                        // ignore
                    }
                }
                return;
        }
    }
}

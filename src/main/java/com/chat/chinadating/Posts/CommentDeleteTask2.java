/*
 * Records a comment as deleted and removes its cached copy, in two stages selected by mode. Mode 0
 * only passes a mode-1 copy of this task to d_2.z. Mode 1 adds the id to the manager's deleted-id
 * set and saves a snapshot of that set under "deleted_ids". It then removes the "com_"-prefixed
 * entry from the comment preferences and, when one exists, from the disk cache.
 */
package com.chat.chinadating.Posts;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import app.chat.DiskCache;

public final class CommentDeleteTask2 implements Runnable {

    public CommentDeleteTask2(CommentsCacheManager manager, String commentId, int mode) {
        super();
        this.mode = mode;
        this.manager = manager;
        this.commentId = commentId;
    }

    @Override
    public final void run() {
        CommentsCacheManager cacheManager = this.manager;
        String id = this.commentId;
        switch(this.mode) {
            case 0:
                com.bumptech.glide.d_2.z(new CommentDeleteTask2(cacheManager, id, 1));
                break;
            default:
                SharedPreferences prefs = cacheManager.commentPrefs;
                Set deletedIds = cacheManager.deletedIds;

                try {
                    deletedIds.add(id);
                    // A new HashSet is stored rather than the live set, so the saved value is a
                    // snapshot separate from deletedIds.
                    prefs.edit().putStringSet("deleted_ids", new HashSet(deletedIds)).apply();
                } catch (Exception e) {
                }

                // Runs even if recording the id failed, so the cached copy is removed either way.
                prefs.edit().remove("com_" + id).apply();
                DiskCache diskCache = cacheManager.diskCache;
                // With no disk cache, only the preference entry is removed. Disk cache errors are
                // ignored.
                if (diskCache != null) {
                    try {
                        diskCache.remove("com_" + id);
                    } catch (Exception e) {
                    }
                }
                break;
        }

    }

    public final int mode;
    public final CommentsCacheManager manager;
    public final String commentId;
}

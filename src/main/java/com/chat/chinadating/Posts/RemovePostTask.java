/*
 * Persists a post's deletion. Kind 0 only hands a kind 1 copy to d_2.z. Any other kind adds the id
 * to deletedIds, saves a copy of that set under "deleted_ids", and removes the "post_" entry for
 * the id from postPrefs and from the DiskCache.
 */
package com.chat.chinadating.Posts;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import app.chat.DiskCache;

public final class RemovePostTask implements Runnable {

    public final int kind;
    public final UserPostsCacheManager cache;
    public final String postId;

    public RemovePostTask(UserPostsCacheManager cache, String postId, int kind) {
        this.kind = kind;
        this.cache = cache;
        this.postId = postId;
    }

    @Override
    public final void run() {
        UserPostsCacheManager mgr = cache;
        String id = postId;
        switch (kind) {
            case 0:
                com.bumptech.glide.d_2.z(new RemovePostTask(mgr, id, 1));
                break;
            default:
                UserPostsCacheManager manager = mgr;
                String postIdLocal = id;
                SharedPreferences prefs = manager.postPrefs;
                Set<String> ids = manager.deletedIds;
                try {
                    ids.add(postIdLocal);
                    // A new HashSet copy is stored instead of the live set, which other code keeps
                    // changing.
                    prefs.edit().putStringSet("deleted_ids", new HashSet<>(ids)).apply();
                } catch (Exception ignored) {
                }
                // This removal sits outside the try, so it runs even if saving the set failed.
                prefs.edit().remove("post_" + postIdLocal).apply();
                DiskCache dc = manager.diskCache;
                // When diskCache is null, only the preferences are updated.
                if (dc != null) {
                    try {
                        dc.remove("post_" + postIdLocal);
                    } catch (Exception ignored) {
                    }
                }
                break;
        }
    }
}

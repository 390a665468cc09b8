/*
 * Removes one likes key from local storage. Kind 0 only re-posts the task as kind 1. Any other
 * kind records the key in the manager's deleted-id set, persists that set under "deleted_ids", and
 * deletes the "like_" entry from SharedPreferences and, when present, from the memory-mapped
 * store.
 */
package com.chat.chinadating.Likes;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class PrefsRemoveTask implements Runnable {
    public final LikesCacheManager manager;
    public final String key;

    public final int kind;

    public PrefsRemoveTask(LikesCacheManager manager, String key, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.key = key;
    }

    @Override
    public final void run() {
        LikesCacheManager m = manager;
        String k = key;
        switch (kind) {
            case 0 -> {
                // Hands the removal over to the dispatcher as a kind 1 task.
                com.bumptech.glide.d_2.z(new PrefsRemoveTask(m, k, 1));
            }
            default -> {
                SharedPreferences prefs = m.likePrefs;

                Set<String> deletedIds = m.deletedIds;
                try {
                    deletedIds.add(k);
                    // A copy of the shared set is stored rather than the live set. A failure here
                    // is swallowed, and the entry removal below still runs.
                    prefs.edit().putStringSet("deleted_ids", new HashSet<>(deletedIds)).apply();
                } catch (Exception ignored) {
                }
                // This removal is outside any try, so an exception here skips the memory-mapped
                // store step.
                prefs.edit().remove("like_" + k).apply();

                if (m.mmapStore != null) {
                    try {
                        m.mmapStore.remove("like_" + k);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}

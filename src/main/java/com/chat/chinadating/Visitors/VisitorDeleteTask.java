/*
 * Deletes a visitor using state owned by the cache manager: its shared deletedIds set, its visitor
 * preferences and its optional disk store. All three are keyed by visitorId. Only modes other than
 * 0 touch storage, so the mode-1 copy does the work.
 */
package com.chat.chinadating.Visitors;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Records a deleted visitor id and removes the visitor's cached entry from the
 * preferences and the disk store. Mode 0 posts a copy of this task with mode 1.
 */
public final class VisitorDeleteTask implements Runnable {
    public final int mode;
    public final VisitorsCacheManager cacheManager;
    public final String visitorId;

    public VisitorDeleteTask(VisitorsCacheManager manager, String visitorId, int mode) {
        this.mode = mode;
        cacheManager = manager;
        this.visitorId = visitorId;
    }

    @Override
    public final void run() {
        VisitorsCacheManager manager = cacheManager;
        String visitorId = this.visitorId;
        switch (mode) {
            case 0:
                VisitorsCacheManager visitor = cacheManager;
                VisitTimeComparator visitTimeComparator = VisitorsCacheManager.comparator;
                com.bumptech.glide.d_2.z(new VisitorDeleteTask(visitor, visitorId, 1));
                return;
            default:
                SharedPreferences vp = manager.visitorPrefs;
                Set<String> del = manager.deletedIds;

                try {
                    del.add(visitorId);
                    // Stores a copy of the set, so later additions to deletedIds do not change
                    // what the pending edit holds. A failure here is swallowed, and the removals
                    // below still run.
                    vp.edit().putStringSet("deleted_ids", new HashSet<>(del)).apply();
                } catch (Exception ignored) {}
                // The same "vis_" + id key names the visitor in both the preferences and the disk
                // store.
                vp.edit().remove("vis_" + visitorId).apply();

                // The disk store may be absent; without it, only the preference entry is removed.
                if (manager.mmapStore != null) {
                    try {
                        manager.mmapStore.remove("vis_" + visitorId);
                    } catch (Exception ignored) {}
                }
                return;
        }
    }
}

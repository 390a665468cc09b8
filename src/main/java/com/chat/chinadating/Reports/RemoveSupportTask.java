/*
 * Removes one support entry, by id, from persistent storage for a SupportsCacheManager. Action 0
 * adds the id to the manager's deletedIds set, stores a copy of that set under "deleted_ids", then
 * removes the "sup_" key from the support preferences and from the disk cache when there is one.
 * Any other action passes a new action-0 task for the same id to d_2.z.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import app.chat.DiskCache;

public final class RemoveSupportTask implements Runnable {
    public final SupportsCacheManager cacheManager;
    public final String supportId;
    public final int action;

    public RemoveSupportTask(SupportsCacheManager manager, String supportId, int action) {
        this.action = action;
        this.cacheManager = manager;
        this.supportId = supportId;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // REMOVE_FROM_SUPPORT_PREFS
                SharedPreferences prefs = cacheManager.supportPrefs;
                Set<String> deletedIds = cacheManager.deletedIds;

                try {
                    deletedIds.add(supportId);
                    // A new HashSet is stored, so the persisted value is separate from the live
                    // deletedIds set.
                    prefs.edit().putStringSet("deleted_ids", new HashSet<>(deletedIds)).apply();
                } catch (Exception e) {
                    // Ignore
                }

                // This removal runs even if recording the id above failed.
                prefs.edit().remove("sup_" + supportId).apply();

                DiskCache diskCache = cacheManager.diskCache;
                if (diskCache != null) {
                    try {
                        diskCache.remove("sup_" + supportId);
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                break;

            default:
                // QUEUE_FOR_DEFERRED_REMOVAL
                com.bumptech.glide.d_2.z(new RemoveSupportTask(cacheManager, supportId, 0));
                break;
        }
    }
}

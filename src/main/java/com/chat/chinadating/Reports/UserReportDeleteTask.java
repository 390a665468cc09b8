/*
 * Removes one reported user's stored report: action 0 adds the id to the manager's deleted-id set,
 * saves a copy of that set under "deleted_ids", then deletes the "rep_"+id entry from preferences
 * and from the disk cache when one exists. Any other action builds an action-0 task for the same
 * user and passes it to d_2.z.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;

import app.chat.DiskCache;

import java.util.HashSet;
import java.util.Set;

public final class UserReportDeleteTask implements Runnable {

    public final int action;
    public final String userId;
    public final ReportedUserCacheManager cache;

    public UserReportDeleteTask(ReportedUserCacheManager cache, String userId, int action) {
        this.action = action;
        this.cache = cache;
        this.userId = userId;
    }

    @Override
    public final void run() {
        String id = this.userId;
        ReportedUserCacheManager cache = this.cache;
        switch (action) {
            case 0:
                SharedPreferences prefs = cache.reportPrefs;
                Set ids = cache.deletedIds;

                try {
                    ids.add(id);
                    // A fresh copy is stored so preferences receive a new Set instead of the live
                    // one the manager keeps changing.
                    HashSet snapshot = new HashSet(ids);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putStringSet("deleted_ids", snapshot).apply();
                } catch (Exception e) {
                }

                // Runs even when adding or saving the id failed, because those errors are
                // swallowed above.
                SharedPreferences.Editor removeEditor = prefs.edit();
                removeEditor.remove("rep_" + id).apply();
                DiskCache mmapStore;
                // Without a disk cache only preferences are cleared; errors from its removal are
                // ignored.
                if ((mmapStore = cache.mmapStore) != null) {
                    try {
                        mmapStore.remove("rep_" + id);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            default:
                // Re-dispatches the removal as an action-0 task.
                CachedItemComparator comparator = ReportedUserCacheManager.DATE_COMPARATOR;
                UserReportDeleteTask deleteTask = new UserReportDeleteTask(cache, id, 0);
                com.bumptech.glide.d_2.z(deleteTask);
                break;
        }
    }
}

/*
 * Runs one of several background jobs on a ReportedUserCacheManager, picked by the mode given at
 * construction. Mode 0 flushes pending key-value writes into two preference files. Mode 1 loads
 * stored reports into the manager's in-memory list and then releases readyLatch, and mode 2 drains
 * the manager's write queue. Mode 3 passes a new mode-4 task to another call, and mode 4 or any
 * other value resets the report preferences.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public final class ReportedUserCacheTask implements Runnable {


    public final ReportedUserCacheManager manager;
    public final int mode;

    public ReportedUserCacheTask(ReportedUserCacheManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ReportedUserCacheManager outerClass = this.manager;
                // This is the manager's own map, iterated as it is; nothing is copied here.
                HashMap localPendingCopy = outerClass.pendingWriteMap;
                // Nothing is written once the context reference has been cleared.
                if (outerClass.contextRef.get() == null) {
                    break;
                }
                try {
                    SharedPreferences.Editor reportsEd = outerClass.reportPrefs.edit();
                    SharedPreferences.Editor usersEd = outerClass.userPrefs.edit();


                    Iterator<Map.Entry<String, String>> iterator = localPendingCopy.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        String key = entry.getKey();
                        // Keys are routed by prefix; a key with neither rep_ nor user_ is not
                        // written.
                        if (key.startsWith("rep_")) {
                            reportsEd.putString(key, entry.getValue());
                        } else if (key.startsWith("user_")) {
                            usersEd.putString(key, entry.getValue());
                        }
                    }
                    // apply() writes asynchronously, and an exception anywhere in the loop drops
                    // the whole flush without notice.
                    reportsEd.apply();
                    usersEd.apply();
                } catch (Exception ignored) {}
                break;
            case 1:
                ReportedUserCacheManager manager = this.manager;
                manager.getClass();
                  try {

                    ArrayList<SerializedReport> localList = manager.loadAll();
                    if (!localList.isEmpty()) {
                       // The list is sorted before insertion, so latestReportDate below comes from
                       // whichever report the comparator puts first.
                       Collections.sort(localList, ReportedUserCacheManager.DATE_COMPARATOR);
                        // Appends under the write lock, so readers never see a half-filled list.
                        manager.writeLock.lock();
                        try {
                            manager.reports.ensureCapacity(localList.size());
                            for (SerializedReport report : localList) {
                                // Null reports and reports with an empty key are skipped, so
                                // cacheCount can be lower than the number loaded.
                                if (report != null && !TextUtils.isEmpty(report.key)) {
                                    manager.reports.add(report);
                                    manager.seenIds.add(report.key);
                                }
                            }
                            manager.cacheCount.set(manager.reports.size());
                            manager.latestReportDate = localList.get(0).date;
                        } finally {
                            manager.writeLock.unlock();
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // Counted down in finally, so waiters are released even on failure or an empty
                    // result.
                    manager.readyLatch.countDown();
                }
                break;
            case 2:
                this.manager.drainWriteQueue();
                break;
            case 3:
                ReportedUserCacheManager m = this.manager;
                m.getClass();
                // Wraps a mode-4 task, so the reset in the default branch runs through this call.
                com.bumptech.glide.d_2.z(new ReportedUserCacheTask(m, 4));
                break;
            default:
                ReportedUserCacheManager reportedUserCacheManager = this.manager;
                // Editor.clear() is applied before the puts of the same edit, so deleted_ids
                // survives the clear; the stored set is a copy of deletedIds taken now.
                reportedUserCacheManager.reportPrefs.edit()
                        .clear()
                        .putStringSet("deleted_ids", new HashSet(reportedUserCacheManager.deletedIds))
                        .apply();
                break;
        }
    }
}

/*
 * Runs one of several jobs on a ReportedCommentsCacheManager, chosen by the type given at
 * construction. Type 0 flushes the manager's restored map into its two SharedPreferences files.
 * Type 1 loads every cached report, sorts it and fills the manager's comments list and id set
 * under writeLock, then always counts down the ready latch. Type 2 delegates to drainQueue. Type 3
 * hands a new type-4 task to d_2.z. Any other type clears both preference files.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CacheTask2 implements Runnable {
    public final int type;
    public final ReportedCommentsCacheManager manager;
    
    public CacheTask2(ReportedCommentsCacheManager manager, int type) {
        this.type = type;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // Writes pending entries to the comment or user preferences depending on the key prefix
                HashMap pending = manager.restored;
                // Nothing is written once contextRef no longer holds its context, and the restored
                // map is left as it is.
                if (manager.contextRef.get() != null) {
                    try {
                        SharedPreferences.Editor commentEditor = manager.commentPrefs.edit();
                        SharedPreferences.Editor userEditor = manager.userPrefs.edit();
                        // Keys with neither prefix are dropped: "com_42" goes to commentPrefs,
                        // "user_7" to userPrefs, and "x_1" to neither.
                        for (Map.Entry entry : (Set<Map.Entry>) pending.entrySet()) {
                            String key = (String)entry.getKey();
                            String value = (String)entry.getValue();
                            boolean isCommentKey = key.startsWith("com_");					
                            if (isCommentKey) {
                                commentEditor.putString(key, value);
                                continue;
                            }
                            boolean isUserKey = key.startsWith("user_");	
                            if (isUserKey) {
                                userEditor.putString(key, value);
                                continue;
                            }
                        }
                        // Both editors are applied only after the whole loop, so an exception on
                        // any entry, such as a non-String value failing its cast, discards every
                        // staged write.
                        commentEditor.apply();
                        userEditor.apply();
                    } catch (Exception e) {}
                }
                return;
                
            case 1:
                ReportedCommentsCacheManager cacheManager = manager;
                try {
                    // An empty load leaves comments, counts and latestDate untouched, but the
                    // finally block still releases the ready latch.
                    ArrayList items = cacheManager.loadAll();
                    if (!items.isEmpty()) {
                        Collections.sort(items, ReportedCommentsCacheManager.DATE_COMPARATOR);
                        // Sorting is done outside the lock; inside it, comments and commentIds
                        // receive each item together so the two stay in step.
                        cacheManager.writeLock.lock();
                        try {
                            cacheManager.comments.ensureCapacity(items.size());
                            for (Object itemObj : items) {
                                CachedReport item = (CachedReport)itemObj;
                                // Items with a null or empty id are skipped, so they count toward
                                // neither totalCount nor the rebuilt index.
                                if (item != null && !TextUtils.isEmpty(item.id)) {
                                    cacheManager.comments.add(item);
                                    cacheManager.commentIds.add(item.id);
                                }
                            }
                            // totalCount mirrors the list size after appending, so entries already
                            // in the list before this load are counted too.
                            cacheManager.totalCount.set(cacheManager.comments.size());
                        cacheManager.rebuildIndex();
                            // latestDate is the date of the list's first element in
                            // DATE_COMPARATOR order, or null when the list is empty.
                            cacheManager.latestDate = cacheManager.comments.isEmpty() ? null : ((CachedReport)cacheManager.comments.get(0)).date;
                        }
                        finally {
                            cacheManager.writeLock.unlock();
                        }
                    }
                } catch (Exception e) {}
                finally {
                    // Counted down in finally so threads waiting on ready are released even if
                    // loading or sorting throws.
                    cacheManager.ready.countDown();
                }
                return;

            case 2:
                manager.drainQueue();
                return;

            case 3:
                ReportedCommentsCacheManager instance = manager;
                // A new task with type 4 reaches the default branch when it runs, which clears
                // both preference files.
                com.bumptech.glide.d_2.z(new CacheTask2(instance, 4));
                return;

            default:
                instance = manager;
                instance.commentPrefs.edit().clear().apply();
                instance.userPrefs.edit().clear().apply();
                return;
        }
    }

}

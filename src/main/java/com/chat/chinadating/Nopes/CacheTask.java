/*
 * Runs one of three cache jobs on a worker, chosen by kind. Kind 0 loads the persisted entries,
 * sorts them newest first and installs them in the manager's in-memory list and id set under the
 * write lock. It then releases readyLatch so that waiters such as CacheLoader.run can continue.
 * Kind 1 writes the manager's flushedEntries map into the nope and user preference files by key
 * prefix, and any other kind delegates to flushPending.
 */
package com.chat.chinadating.Nopes;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CacheTask implements Runnable {

    public final int kind;
    public final NopesCacheManager cacheManager;

    public CacheTask(NopesCacheManager manager, int kind) {
        this.kind = kind;
        this.cacheManager = manager;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                NopesCacheManager mgr = cacheManager;

                try {
                    ArrayList list = mgr.loadAllCached();

                    if ( !list.isEmpty() ) {
                        // Sorting before insertion keeps nopeList newest first, with untimed
                        // entries at the end, so the first element holds the newest time used for
                        // latestTimestamp below.
                        java.util.Comparator cmp = NopesCacheManager.COMPARATOR;
                        Collections.sort(list, cmp);

                        mgr.writeLock.lock();

                        try {
                            mgr.nopeList.ensureCapacity( list.size() );

                            int i = 0;
                            int s = list.size();
                            while (i < s) {
                                CacheEntry entry = (CacheEntry) list.get(i);
                                String uid;

                                // Null entries and entries without a user id are left out of both
                                // nopeList and seenIds.
                                if (entry != null) {
                                    uid = entry.userId;
                                    if ( !TextUtils.isEmpty(uid) ) {
                                        List aList = mgr.nopeList;
                                        aList.add(entry);

                                        Set set = mgr.seenIds;
                                        set.add( entry.userId );
                                    }
                                }
                                i = i + 1;
                            }

                            int listSize = mgr.nopeList.size();
                            mgr.size.set(listSize);

                            // rebuildIndex runs once, after all appends, while the write lock is
                            // still held.
                            mgr.rebuildIndex();

                            // Element 0 is the newest entry after sorting; if no entry has a time,
                            // this is null.
                            mgr.latestTimestamp = ((CacheEntry) list.get(0)).time;

                        } finally {
                            mgr.writeLock.unlock();
                        }
                    }
                } catch (Exception ignored) {}
                finally {
                    // The latch is counted down in finally, so an empty result or an exception
                    // still releases waiters instead of leaving them to hit their timeout.
                    mgr.readyLatch.countDown();
                }
                return;
            }

            case 1: {
                NopesCacheManager mgr = cacheManager;
                Map pendingEntries = mgr.flushedEntries;

                // Nothing is written once the context reference has been cleared.
                Object ctx = mgr.contextRef.get();

                if (ctx != null) {
                    try {
                        SharedPreferences nopePrefs = mgr.nopePrefs;
                        SharedPreferences.Editor nopeEditor = nopePrefs.edit();

                        SharedPreferences userPrefs = mgr.userPrefs;
                        SharedPreferences.Editor userEditor = userPrefs.edit();

                        Set entrySet = pendingEntries.entrySet();
                        Iterator iterator = entrySet.iterator();

                        while ( iterator.hasNext() ) {
                            Object entry = iterator.next();

                              Map.Entry safeEntry = (Map.Entry) entry;
                              String prefKey = (String) safeEntry.getKey();
                              String prefVal = (String) safeEntry.getValue();

                              // Keys starting with "nope_" go to nopePrefs, keys starting with
                              // "user_" go to userPrefs, and any other key is dropped; for
                              // example, "user_abc" is written to userPrefs.
                              if (!prefKey.startsWith("nope_")) {
                                      if (prefKey.startsWith("user_")) {
                                          userEditor.putString(prefKey, prefVal);
                                      }
                              } else {
                                      nopeEditor.putString(prefKey, prefVal);
                              }
                        }

                        // Each file gets a single apply for the whole batch.
                        nopeEditor.apply();
                        userEditor.apply();

                    } catch (Exception ex) {}
                }
                return;
            }

            default: {
                this.cacheManager.flushPending();
                return;
            }
        }
    }
}

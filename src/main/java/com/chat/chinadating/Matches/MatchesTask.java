/*
 * Runs one of three cache jobs chosen by taskType. Type 0 loads all stored entries, sorts them
 * newest first and fills the in-memory list, the index and the latest timestamp. Type 1 writes
 * staged JSON strings to the match or user preferences according to key prefix. Any other type
 * delegates to flushPending.
 */
package com.chat.chinadating.Matches;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class MatchesTask implements Runnable {
    public final int taskType;
    public final MatchesCacheManager cache;
    public MatchesTask(MatchesCacheManager cache, int taskType) {
        this.taskType = taskType;
        this.cache = cache;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                MatchesCacheManager cache = this.cache;
                try {
                    ArrayList<MatchesCacheEntry> entries = cache.loadAll();
                    // An empty load leaves the list and latestTimestamp untouched.
                    if (!entries.isEmpty()) {
                        Collections.sort(entries, MatchesCacheManager.MATCH_ORDER);
                        cache.writeLock.lock();
                        try {
                            cache.matches.ensureCapacity(entries.size());
                            int j = 0;
                            final int length = entries.size();
                            while (j < length) {
                                MatchesCacheEntry e = entries.get(j);
                                // Null entries and blank keys are skipped, yet latestTimestamp
                                // below still comes from the first sorted entry.
                                if (e != null && !TextUtils.isEmpty(e.key)) {
                                    cache.matches.add(e);
                                    cache.seenIds.add(e.key);
                                }
                                ++j;
                            }
                            cache.listSize.set(cache.matches.size());
                            cache.rebuildIndex();
                            // After sorting, index 0 holds the newest timestamp, or null when
                            // every entry lacks one.
                            cache.latestTimestamp = entries.get(0).timestamp;
                        } finally {
                            cache.writeLock.unlock();
                        }
                    }
                } catch (Exception ignored) {} finally {
                    // The latch is counted down even on failure or empty input, so MatchesWarmUp's
                    // await does not sit out its full timeout.
                    cache.readyLatch.countDown();
                }
                return ;
            case 1:
                cache = this.cache;
                Map<String, String> staged = cache.pendingCache;
                // Nothing is written once the context reference has been cleared.
                if (cache.contextRef.get() != null) {
                    try {
                        SharedPreferences.Editor mat = cache.matchPrefs.edit();
                        SharedPreferences.Editor usr = cache.userPrefs.edit();
                        for (Map.Entry<String, String> m : staged.entrySet()) {
                            String key = m.getKey();
                            String json = m.getValue();
                            if (key.startsWith("mat_")) {
                                mat.putString(key, json);
                            } else if (key.startsWith("user_")) {
                                usr.putString(key, json);
                            }
                        }
                        mat.apply();
                        usr.apply();
                    } catch (Exception ignored) {}
                }
                return ;
            default:
                cache = this.cache;
                cache.flushPending();
                return ;
        }
    }
}

package com.chat.chinadating.Reports;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CacheTask implements Runnable {
    public final SupportsCacheManager cacheManager;
    public final int action;

    public CacheTask(SupportsCacheManager manager, int action) {
        this.action = action;
        this.cacheManager = manager;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                // FLUSH_PERSISTENT_CACHE
                HashMap pendingWrites = cacheManager.pendingWrites;
                if (cacheManager.contextRef.get() != null) {
                    try {
                        SharedPreferences.Editor supportEditor = cacheManager.supportPrefs.edit();
                        SharedPreferences.Editor userEditor = cacheManager.userPrefs.edit();
                        for (Map.Entry entry : (Set<Map.Entry>) pendingWrites.entrySet()) {
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            if (key.startsWith("sup_")) {
                                supportEditor.putString(key, value);
                                continue;
                            }
                            if (key.startsWith("user_")) {
                                userEditor.putString(key, value);
                            }
                        }
                        supportEditor.apply();
                        userEditor.apply();
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                break;
            }

            case 1: {
                // IMPORT_FROM_PERSISTENT
                try {
                    ArrayList loaded = cacheManager.loadPersistedEntries();
                    if (!loaded.isEmpty()) {
                        Collections.sort(loaded, SupportsCacheManager.DATE_COMPARATOR);
                        cacheManager.entriesLock.lock();
                        try {
                            cacheManager.entries.ensureCapacity(loaded.size());
                            int size = loaded.size();
                            for (int i = 0; i < size; i++) {
                                SupportCacheEntry entry = (SupportCacheEntry) loaded.get(i);
                                if (entry != null && !TextUtils.isEmpty(entry.supportId)) {
                                    cacheManager.entries.add(entry);
                                    cacheManager.entryIds.add(entry.supportId);
                                }
                            }
                            cacheManager.entryCount.set(cacheManager.entries.size());
                            cacheManager.notifyEntriesChanged();
                            cacheManager.latestTimestamp = ((SupportCacheEntry) loaded.get(0)).timestamp;
                        } finally {
                            cacheManager.entriesLock.unlock();
                        }
                    }
                } catch (Exception e) {
                    // Ignore
                } finally {
                    // Releases anyone waiting for the initial load, even on failure
                    cacheManager.loadLatch.countDown();
                }
                break;
            }

            case 2:
                cacheManager.cleanupExpiredDeferred();
                break;

            case 3:
                // Schedules the clearing task
                com.bumptech.glide.d_2.z(new CacheTask(cacheManager, 4));
                break;

            default:
                // Clears both preference stores
                cacheManager.supportPrefs.edit().clear().apply();
                cacheManager.userPrefs.edit().clear().apply();
                break;
        }
    }
}

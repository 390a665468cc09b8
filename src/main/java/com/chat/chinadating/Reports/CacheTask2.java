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
                HashMap pending = manager.pendingWrites;
                if (manager.contextRef.get() != null) {
                    try {
                        SharedPreferences.Editor commentEditor = manager.commentPrefs.edit();
                        SharedPreferences.Editor userEditor = manager.userPrefs.edit();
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
                        commentEditor.apply();
                        userEditor.apply();
                    } catch (Exception e) {}
                }
                return;
                
            case 1:
                ReportedCommentsCacheManager cacheManager = manager;
                try {
                    ArrayList items = cacheManager.loadCachedReports();
                    if (!items.isEmpty()) {
                        Collections.sort(items, ReportedCommentsCacheManager.COMPARATOR);
                        cacheManager.lock.lock();
                        try {
                            cacheManager.reports.ensureCapacity(items.size());
                            for (Object itemObj : items) {
                                CachedReport item = (CachedReport)itemObj;
                                if (item != null && !TextUtils.isEmpty(item.id)) {
                                    cacheManager.reports.add(item);
                                    cacheManager.reportIds.add(item.id);
                                }
                            }
                            cacheManager.reportCount.set(cacheManager.reports.size());
                        cacheManager.onReportsLoaded();
                            cacheManager.latestDate = cacheManager.reports.isEmpty() ? null : ((CachedReport)cacheManager.reports.get(0)).date;
                        }
                        finally {
                            cacheManager.lock.unlock();
                        }
                    }
                } catch (Exception e) {}
                finally {
                    cacheManager.loadLatch.countDown();
                }
                return;

            case 2:
                manager.refreshCache();
                return;

            case 3:
                ReportedCommentsCacheManager instance = manager;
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

/*
 * Writes one string under a given key into one of the manager's two preference files, with the
 * type deciding which file. The mode-1 copy created in mode 0 is the instance that actually
 * writes.
 */
package com.chat.chinadating.Visitors;

import android.content.SharedPreferences;

/**
 * Stores a string in the visitor or user preferences. Mode 0 posts a copy of
 * this task with mode 1, which performs the write.
 */
public final class VisitorPrefWriter implements Runnable {
    public final int mode;
    public final VisitorsCacheManager cacheManager;
    public final String key;
    public final String value;
    public final String type;

    public VisitorPrefWriter(VisitorsCacheManager manager, String key, String value, String type, int mode) {
        this.mode = mode;
        cacheManager = manager;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                VisitorsCacheManager visitor = cacheManager;
                VisitTimeComparator visitTimeComparator = VisitorsCacheManager.comparator;
                com.bumptech.glide.d_2.z(new VisitorPrefWriter(visitor, key, value, type, 1));
                return;
            default:
                String key = this.key, value = this.value, type = this.type;
                VisitorsCacheManager manager = this.cacheManager;

                // Skips the write once the manager's context reference has been cleared.
                if (manager.contextRef.get() == null) return;

                try {
                    // Only the exact type "visitor" selects visitorPrefs. Any other value,
                    // including null, writes to userPrefs.
                    SharedPreferences prefs = "visitor".equals(type)
                            ? manager.visitorPrefs : manager.userPrefs;
                    // apply saves asynchronously, and any exception from the editor is ignored.
                    prefs.edit().putString(key, value).apply();
                } catch (Exception ignored) {}
                return;
        }
    }
}

/*
 * Writes one string value into the reported-posts cache's preferences. Mode 0 hands a mode-1 copy
 * of itself to d_2.z, and mode 1 performs the write.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;

public final class PrefsWriteTask implements Runnable {
    public final int mode;
    public final String key;
    public final RedportedPostsCacheManager manager;
    public final String prefsType;
    public final String value;

    public PrefsWriteTask(RedportedPostsCacheManager cacheManager, String key, String value, String prefsType, int i) {
        this.mode = i;
        this.manager = cacheManager;
        this.key = key;
        this.value = value;
        this.prefsType = prefsType;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        RedportedPostsCacheManager cacheManager = this.manager;
        String key = this.key;
        String value = this.value;
        String prefsType = this.prefsType;
        switch (mode) {
            case 0:
                RedportedPostsCacheManager.DATE_COMPARATOR.getClass();
                // Every field is passed through unchanged; only the mode changes, from 0 to 1.
                com.bumptech.glide.d_2.z(new PrefsWriteTask(cacheManager, key, value, prefsType, 1));
                return;
            default:
                // The write is skipped when the manager's context reference is cleared, and any
                // exception while writing is ignored.
                if (cacheManager.contextRef.get() != null) {
                    try {
                        // Only the exact type "post" goes to the post store; any other value,
                        // including null, goes to the user store.
                        SharedPreferences.Editor editor = (!"post".equals(prefsType) ? cacheManager.userPrefs : cacheManager.postPrefs).edit().putString(key, value);
                        editor.apply();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                return;
        }
    }
}

/*
 * Runnable that stores one string key/value pair in one of the cache manager's SharedPreferences.
 * Kind 0 hands a copy with kind 1 to com.bumptech.glide.d_2.z, and any other kind performs the
 * write itself.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;

public final class ReportCacheTask implements Runnable {
    public final ReportedUserCacheManager cacheManager;
    public final String key;
    public final String value;
    public final String type;
    /**
     * 0 forwards a copy; any other value writes.
     */
    public final int kind;

    public ReportCacheTask(ReportedUserCacheManager cacheManager, String key, String value,
                           String type, int kind) {
        this.kind = kind;
        this.cacheManager = cacheManager;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Re-posts itself with kind 1 to perform the actual write.
                com.bumptech.glide.d_2.z(
                        new ReportCacheTask(cacheManager, key, value, type, 1));
                break;
            default:
                // The write is skipped once the manager's context reference has been cleared.
                if (cacheManager.contextRef.get() != null) {
                    try {
                        // Type "report" selects reportPrefs; any other value, null included,
                        // selects userPrefs.
                        SharedPreferences prefs =
                                "report".equals(type) ?
                                        cacheManager.reportPrefs :
                                        cacheManager.userPrefs;
                        // apply() persists asynchronously; any exception from the editor is
                        // swallowed.
                        prefs.edit()
                                .putString(key, value)
                                .apply();
                    } catch (Exception ignored) {}
                }
                break;
        }
    }
}

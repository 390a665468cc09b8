/*
 * Stores one string in one of the cache's two preference stores. Kind 0 only wraps a kind 1 copy
 * of itself and passes it to d_2.z; any other kind performs the write.
 */
package com.chat.chinadating.Posts;

import android.content.SharedPreferences;

public final class PutPrefTask implements Runnable {

    public final int kind;
    public final UserPostsCacheManager cache;
    public final String key;
    public final String value;
    public final String prefsName;

    public PutPrefTask(UserPostsCacheManager cache, String key, String value, String prefsName, int kind) {
        this.kind = kind;
        this.cache = cache;
        this.key = key;
        this.value = value;
        this.prefsName = prefsName;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                UserPostsCacheManager mgr = cache;
                com.bumptech.glide.d_2.z(new PutPrefTask(mgr, key, value, prefsName, 1));
                break;
            default:
                String k = key;
                String v = value;
                String prefs = prefsName;
                UserPostsCacheManager c = cache;

                // The write is skipped when the context reference has been cleared, and it is not
                // retried.
                if (c.contextRef.get() != null) {
                    try {
                        // The name "post" selects postPrefs; any other name, null included,
                        // selects userPrefs.
                        SharedPreferences target = "post".equals(prefs)
                                ? c.postPrefs : c.userPrefs;
                        // apply() queues the write asynchronously, and any exception is swallowed.
                        target.edit().putString(k, v).apply();
                    } catch (Exception ignored) {
                    }
                }
                break;
        }
    }
}

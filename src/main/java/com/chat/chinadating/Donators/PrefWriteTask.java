/*
 * Writes one key-value pair into one of the manager's two preference files, chosen by prefName.
 * Kind 0 only creates a kind 1 copy of itself and passes it on. Kind 1 does the write, and skips
 * it once the context reference is cleared.
 */
package com.chat.chinadating.Donators;

import android.content.SharedPreferences;

public final class PrefWriteTask implements Runnable {
    public final int kind;
    public final DonatorsCacheManager manager;
    public final String key;
    public final String value;
    public final String prefName;

    public PrefWriteTask(DonatorsCacheManager manager, String key, String value, String prefName, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.key = key;
        this.value = value;
        this.prefName = prefName;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DonatorsCacheManager me = manager;
                com.bumptech.glide.d_2.z(new PrefWriteTask(me, key, value, prefName, 1));
                return;
            default:
                if (manager.contextRef.get() == null) return;
                try {
                    // Any name other than "don" selects the user preferences.
                    SharedPreferences sp = "don".equals(prefName) ? manager.donatorPrefs : manager.userPrefs;
                    sp.edit().putString(key, value).apply();
                } catch (Exception ignored) {}
        }
    }
}

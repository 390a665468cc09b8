/*
 * Writes one string value into the block or user preference file. Kind 0 passes a kind 1 copy of
 * itself to d_2.z. Any other kind does the write, skips it once the context reference is cleared,
 * and swallows errors.
 */
package com.chat.chinadating.Blocks;

import android.content.SharedPreferences;

public final class PrefWriteTask implements Runnable {

    public final BlocksCacheManager manager;
    public final String key;
    public final String value;
    public final String prefName;
    public final int kind;

    public PrefWriteTask(BlocksCacheManager manager, String key, String value, String prefName, int kind) {
        this.manager = manager;
        this.key = key;
        this.value = value;
        this.prefName = prefName;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                int f = BlocksCacheManager.DEFAULT_FLAGS;
                manager.getClass();
                com.bumptech.glide.d_2.z(new PrefWriteTask(manager, key, value, prefName, 1));
                break;
            default:
                if (manager.contextRef.get() != null) {
                    try {
                        // A prefName of exactly block selects blockPrefs, and any other value,
                        // null included, goes to userPrefs.
                        boolean isBlock = "block".equals(prefName);
                        SharedPreferences prefs = isBlock ? manager.blockPrefs : manager.userPrefs;
                        prefs.edit().putString(key, value).apply();
                    } catch (Exception ignored) {
                    }
                }
                break;
        }
    }
}

/*
 * Stores one string value in SharedPreferences. Kind 0 re-posts the task as kind 1, and any other
 * kind writes the value with apply, so the commit to disk is asynchronous.
 */
package com.chat.chinadating.Likes;

import android.content.SharedPreferences;

public final class PrefsWriteTask implements Runnable {
    public final LikesCacheManager manager;
    public final String key;
    public final String value;
    public final String prefsName;

    public final int kind;

    public PrefsWriteTask(LikesCacheManager manager, String key, String value, String prefsName, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.key = key;
        this.value = value;
        this.prefsName = prefsName;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                // Hands the write over to the dispatcher as a kind 1 task.
                com.bumptech.glide.d_2.z(new PrefsWriteTask(manager, key, value, prefsName, 1));
            }
            default -> {
                // Does nothing once the manager's context reference has been cleared.
                if (manager.contextRef.get() != null) {
                    try {
                        // Only the exact name "like" selects likePrefs; any other name, null
                        // included, writes to userPrefs.
                        SharedPreferences prefs = "like".equals(prefsName) ? manager.likePrefs : manager.userPrefs;
                        prefs.edit().putString(key, value).apply();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}

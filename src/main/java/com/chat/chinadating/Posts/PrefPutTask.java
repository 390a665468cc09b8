/*
 * Stores one string in the manager's shared preferences, in two stages selected by mode. Mode 0
 * passes a mode-1 copy carrying the same key, value and type to d_2.z. Mode 1 writes the pair with
 * apply. It uses commentPrefs when the type is "comment" and userPrefs for any other type,
 * including null.
 */
package com.chat.chinadating.Posts;

import android.content.SharedPreferences;

public final class PrefPutTask implements Runnable {

    public PrefPutTask(CommentsCacheManager manager, String key, String value, String type, int mode) {
        super();
        this.mode = mode;
        this.manager = manager;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    @Override
    public final void run() {
        CommentsCacheManager cacheManager = this.manager;
        String prefKey = this.key;
        String prefValue = this.value;
        String prefType = this.type;
        switch(this.mode) {
            case 0:
                com.bumptech.glide.d_2.z(new PrefPutTask(cacheManager, prefKey, prefValue, prefType, 1));
                break;
            default:
                // When the manager's context reference has been cleared, the write is dropped.
                if (cacheManager.contextRef.get() == null) {
                    break;
                }

                try {
                    // Calling equals on the literal lets a null type fall through to userPrefs
                    // without throwing. Any failure during the write is swallowed.
                    SharedPreferences prefs = "comment".equals(prefType) ? cacheManager.commentPrefs : cacheManager.userPrefs;
                    prefs.edit().putString(prefKey, prefValue).apply();
                } catch (Exception e) {
                }
                break;
        }

    }

    public final int mode;
    public final CommentsCacheManager manager;
    public final String key;
    public final String value;
    public final String type;
}

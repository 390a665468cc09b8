package com.chat.chinadating.Posts;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes a batch of string entries into two preference files, routed by key prefix. Mode 0 targets
 * a CommentsCacheManager; other modes target a UserPostsCacheManager.
 */
public final class PrefsWriteTask implements Runnable {

    public PrefsWriteTask(Object target, HashMap entries, int mode) {
        super();
        this.mode = mode;
        this.target = target;
        this.entries = entries;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                Map commentEntries = this.entries;
                CommentsCacheManager commentsManager = (CommentsCacheManager)this.target;
                // Nothing is written once the context behind contextRef is gone.
                if (commentsManager.contextRef.get() == null) {
                    break;
                }

                try {
                    SharedPreferences.Editor commentEditor = commentsManager.commentPrefs.edit();
                    SharedPreferences.Editor userEditor = commentsManager.userPrefs.edit();
                    Iterator iterator = commentEntries.entrySet().iterator();

                    while(true) {
                        if (!iterator.hasNext()) {
                            // Both editors are applied only after the whole map is read, so each
                            // file gets one commit per batch. An exception mid-loop skips both
                            // applies, and none of the batch is saved.
                            commentEditor.apply();
                            userEditor.apply();
                            break;
                        }

                        Map.Entry entry = (Map.Entry)iterator.next();
                        String key = (String)entry.getKey();
                        String value = (String)entry.getValue();
                        // Keys starting with "com_" go to comment prefs and "user_" keys to user
                        // prefs; any other key is dropped. A null key or a non-String value throws
                        // inside the try and discards the whole batch.
                        if (key.startsWith("com_")) {
                            commentEditor.putString(key, value);
                        } else if (key.startsWith("user_")) {
                            userEditor.putString(key, value);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            default:
                Map postEntries = this.entries;
                UserPostsCacheManager postsManager = (UserPostsCacheManager)this.target;
                if (postsManager.contextRef.get() == null) {
                    break;
                }

                try {
                    SharedPreferences.Editor postEditor = postsManager.postPrefs.edit();
                    SharedPreferences.Editor userEditor = postsManager.userPrefs.edit();
                    Iterator iterator = postEntries.entrySet().iterator();

                    while(true) {
                        if (!iterator.hasNext()) {
                            postEditor.apply();
                            userEditor.apply();
                            break;
                        }

                        Map.Entry entry = (Map.Entry)iterator.next();
                        String key = (String)entry.getKey();
                        String value = (String)entry.getValue();
                        // Same routing as mode 0, with "post_" keys going to the post prefs.
                        if (key.startsWith("post_")) {
                            postEditor.putString(key, value);
                        } else if (key.startsWith("user_")) {
                            userEditor.putString(key, value);
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    public final int mode;
    public final Object target;
    public final HashMap entries;
}

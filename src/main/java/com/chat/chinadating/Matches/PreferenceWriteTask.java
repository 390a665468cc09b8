/*
 * Writes one string preference: mode 0 only passes a mode 1 copy of the task to d_2.z, and mode 1
 * stores the key and value, skipping the write when the manager's context reference has been
 * cleared.
 */
package com.chat.chinadating.Matches;

import android.content.SharedPreferences;

import com.bumptech.glide.d_2;

// Background task for writing to SharedPreferences
public final class PreferenceWriteTask implements Runnable {
  public final int mode;
  public final String key, value, prefName;
  public final MatchesCacheManager cacheManager;

  public PreferenceWriteTask(MatchesCacheManager cacheManager, String key, String value, String prefName, int mode) {
    this.mode = mode;
    this.cacheManager = cacheManager;
    this.key = key;
    this.value = value;
    this.prefName = prefName;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        // Hand the write over to the runner as a mode 1 task
        d_2.z(new PreferenceWriteTask(cacheManager, key, value, prefName, 1));
        break;
      default:
        if (cacheManager.contextRef.get() != null) {
          try {
            SharedPreferences prefs =
                    "match".equals(prefName) ? cacheManager.matchPrefs : cacheManager.userPrefs;
            prefs.edit().putString(key, value).apply();
          } catch (Exception ignored) {
          }
        }
        break;
    }
  }
}

/*
 * Deletes a cached match: mode 0 only passes a mode 1 copy of the task to d_2.z, and mode 1 adds
 * the id to the manager's deleted set, saves that set under "deleted_ids", then removes the "mat_"
 * entry (for example "mat_abc" for id "abc") from preferences and the disk cache.
 */
package com.chat.chinadating.Matches;

import android.content.SharedPreferences;

import com.bumptech.glide.d_2;

import java.util.HashSet;
import java.util.Set;

import app.chat.DiskCache;

// Background task for deleting matches
public final class DeleteMatchTask implements Runnable {
  public final int mode;
  public final MatchesCacheManager cacheManager;
  public final String matchId;

  public DeleteMatchTask(MatchesCacheManager cacheManager, String matchId, int mode) {
    this.mode = mode;
    this.cacheManager = cacheManager;
    this.matchId = matchId;
  }

  @Override
  public final void run() {
    MatchesCacheManager cm = cacheManager;
    String matchId = this.matchId;
    switch (mode) {
      case 0:
        // Hand the deletion over to the runner as a mode 1 task
        d_2.z(new DeleteMatchTask(cm, matchId, 1));
        break;
      default:
        SharedPreferences matchPrefs = cm.matchPrefs;
        Set<String> deletedIds = cm.deletedIds;
        try {
          deletedIds.add(matchId);
          // A fresh HashSet is stored, so the preference value is not the live set; a failure here
          // still lets the removals below run.
          matchPrefs.edit().putStringSet("deleted_ids", new HashSet<>(deletedIds)).apply();
        } catch (Exception ignored) {
        }
        matchPrefs.edit().remove("mat_" + matchId).apply();
        DiskCache dc = cm.diskCache;
        if (dc != null) {
          try {
            dc.remove("mat_" + matchId);
          } catch (Exception ignored) {
          }
        }
        break;
    }
  }
}

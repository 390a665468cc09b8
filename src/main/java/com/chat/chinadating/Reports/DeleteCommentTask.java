/*
 * Deletes one reported comment from local storage. Type 0 adds the id to the manager's deletedIds
 * set and persists a copy of that set under "deleted_ids". It then removes the "com_"-prefixed
 * entry from commentPrefs, and also from diskCache when one exists. Any other type only hands a
 * new type-0 task to d_2.z.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import app.chat.DiskCache;

public final class DeleteCommentTask implements Runnable {
	public final String commentId;
	public final ReportedCommentsCacheManager manager;
	public final int type;
	
	public DeleteCommentTask(ReportedCommentsCacheManager manager, String commentId, int type) {
	    this.type = type;
		this.manager = manager;
		this.commentId = commentId;
	}
	
	@Override
	public void run() {
	    String commentId = this.commentId;
		ReportedCommentsCacheManager mgr = manager;
	    switch (type) {
	        case 0:
	            SharedPreferences preferences = mgr.commentPrefs;
	            Set deletedKeys = mgr.deletedIds;
	            try {
	                // The set is copied into a new HashSet before putStringSet, so the stored
	                // value is a snapshot and not the live set that later deletions keep changing.
	                deletedKeys.add(commentId);
	                preferences.edit().putStringSet("deleted_ids", new HashSet(deletedKeys)).apply();
	            } catch (Exception e) {
	            }
	            // This sits outside the try, so the entry is removed even if recording the deleted
	            // id failed.
	            preferences.edit().remove("com_" + commentId).apply();
	            DiskCache cache = mgr.diskCache;
	            // The disk cache is optional; when it is null, only the preference entry is
	            // removed.
	            if (cache != null) {
	                try {
	                    cache.remove("com_" + commentId);
	                } catch (Exception e) {
	                }
	            }
	        return;
	    }
		Runnable task = new DeleteCommentTask(mgr, commentId, 0);
        com.bumptech.glide.d_2.z(task);
	}
}

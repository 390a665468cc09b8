/*
 * Stores one key/value string in the report cache. Type 0 only hands d_2.z a new task with the
 * same fields and type 1. Any other type writes the pair, choosing commentPrefs when prefName
 * equals "report" and userPrefs for any other name.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;

public final class SaveReportTask implements Runnable {
	public final int type;
	public final String value;
	public final String prefName;
	public final ReportedCommentsCacheManager manager;
	public final String key;
	
	public SaveReportTask(ReportedCommentsCacheManager manager, String key, String value, String prefName, int type) {
	    this.type = type;
		this.manager = manager;
		this.key = key;
		this.value = value;
		this.prefName = prefName;
	}
	
	@Override
	public void run() {
	    switch(type) {
	        case 0: {
			    ReportedCommentsCacheManager mgr = manager;
			    Runnable task = new SaveReportTask(mgr, key, value, prefName, 1);
			    com.bumptech.glide.d_2.z(task);
	            break;
	        }
	        default: {
	            String key = this.key;
			    String value = this.value;
			    String prefName = this.prefName;
			    ReportedCommentsCacheManager mgr = manager;
			    // The write is skipped once contextRef no longer holds its context, and failures
			    // during the edit are ignored.
			    if (mgr.contextRef.get() != null) {
				    try {
				        // Calling equals on the literal keeps a null prefName from throwing; a
				        // null name just selects userPrefs.
				        SharedPreferences prefs = ("report".equals(prefName)) ? mgr.commentPrefs : mgr.userPrefs;
				        prefs.edit().putString(key, value).apply();
				    } catch (Exception e) {
				    }
			    }
	            break;
	        }
	    }
	}
}

/*
 * Gives paged access to support entries, 30 per query, and keeps for each page the support_date of
 * its last document as the start point of the next page. The constructor creates the
 * SupportsCacheManager and opens a cursor preferences file for osId. It also wraps
 * SupportCacheTask kind 0, which restores cursors and waits for the manager, in a cached
 * Completable on the io scheduler. SupportPageFetcher records cursors and queues pending strings;
 * flushCursors persists them, and parseCursor reads them back. A PageCursor stored in the manager
 * lets SupportDeleter reach back here to discard cursors after a removal.
 */
package com.chat.chinadating.Reports;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.listeners.FactoryHolder;
import app.listeners.PageCursor;
import paging.PageResult;
import util.CacheUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Paged access to supports with page cursors persisted in shared preferences. */
public final class SupportCache {

    public static final ArrayList EMPTY_LIST = new ArrayList(0);
    /**
     * Shared final result returned when a page is empty or its start point is unknown.
     */
    public static final PageResult EMPTY_RESULT = new PageResult(Collections.emptyList(), false);
    public final SupportsCacheManager cacheManager;
    public final SharedPreferences prefs;
    /**
     * Page number to the support_date of that page's last document, restored from preferences at
     * initialization.
     */
    public final ConcurrentHashMap cursors;
    public final Completable initialization;
    public final AtomicReference pendingRequest;
    public final AtomicBoolean ready;
    public final AtomicBoolean busy;
    /**
     * Encoded cursor strings per page still waiting to be written to preferences.
     */
    public final ConcurrentHashMap pendingCursors;
    /**
     * Set while a flush is queued, so several finished pages share one flush.
     */
    public final AtomicBoolean flushScheduled;

    public SupportCache(Context context, FirebaseFirestore firestore, String osId) {
        this.cursors = new ConcurrentHashMap(16, 0.75f, 2);
        this.pendingRequest = new AtomicReference(null);
        this.ready = new AtomicBoolean(false);
        this.busy = new AtomicBoolean(false);
        this.pendingCursors = new ConcurrentHashMap(8, 0.75f, 2);
        this.flushScheduled = new AtomicBoolean(false);
        SupportsCacheManager manager = new SupportsCacheManager(context, firestore, osId);
        this.cacheManager = manager;
        this.prefs = CacheUtils.getPrefs("support_cursors_", osId, context, 0);
        SupportCacheTask loadTask = new SupportCacheTask(this, 0);
        Completable scheduled = Completable.fromAction(loadTask).subscribeOn(Schedulers.io());
        // The restore-and-wait task runs once, on first subscription; later subscribers see the
        // stored outcome.
        this.initialization = scheduled.cache();
        PageCursor pageCursor = new PageCursor(this, 5);
        // SupportDeleter casts target of this PageCursor back to SupportCache to prune cursors.
        manager.pendingTask = pageCursor;
    }

    /**
     * Accepts the three stored forms. "l:7" gives Long 7, "s:x" gives "x", and "5:20" gives a
     * Timestamp of 5 seconds and 20 nanoseconds. Anything else, including a malformed number or
     * null input, gives null.
     */
    public static Comparable parseCursor(String raw) {
        try {
            if (raw.startsWith("l:")) {
                String stripped = raw.substring(2);
                return Long.parseLong(stripped);
            }
            if (raw.startsWith("s:")) {
                String stripped = raw.substring(2);
                return stripped;
            }
            // 58 is ':'; a colon at index 0 would leave no seconds, so that case falls through to
            // null.
            int colonIdx = raw.indexOf(58);
            if (colonIdx > 0) {
                long secs = Long.parseLong(raw.substring(0, colonIdx));
                String rawNanos = raw.substring(colonIdx + 1);
                int nanos = Integer.parseInt(rawNanos);
                return new Timestamp(secs, nanos);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fetches up to 30 supports after cursor, or from the start when cursor is null. Kind 0 of
     * SupportPageFetcher maps the snapshot and records the cursor. Kind 1 releases the page's task
     * on error. onErrorReturn hands the error to the fallback rather than failing the Single.
     * Subscription happens on the io scheduler.
     */
    public final Single loadSupportPage(int pageIdx, Object cursor) {
        Integer limit = 30;
        Single fetched = com.bumptech.glide.d_2.l(cacheManager.buildQuery(limit, null, cursor), Source.DEFAULT);
        SupportPageFetcher mapStep = new SupportPageFetcher(this, pageIdx, 0);
        Single afterMap = fetched.map(mapStep);
        SupportPageFetcher continueStep = new SupportPageFetcher(this, pageIdx, 1);
        Single afterContinue = afterMap.doOnError(continueStep);
        FactoryHolder fallback = new FactoryHolder(11);
        return afterContinue.onErrorReturn(fallback).subscribeOn(Schedulers.io());
    }

    public final void flushCursors() {
        // Reset first, so a cursor queued during this flush triggers another flush.
        flushScheduled.set(false);
        ConcurrentHashMap pending = pendingCursors;
        if (pending.isEmpty()) {
            return;
        }
        try {
            // Copied so iteration is not affected by fetchers adding entries concurrently.
            HashMap snapshot = new HashMap(pending);
            SharedPreferences.Editor editor = prefs.edit();
            Iterator it = snapshot.entrySet().iterator();
            while (it.hasNext()) {
                Object next = it.next();
                Map.Entry e = (Map.Entry) next;
                ConcurrentHashMap cursors = this.cursors;
                Object key = e.getKey();
                // Only pages that still have an in-memory cursor are persisted; pages pruned by a
                // deletion are skipped.
                if (cursors.containsKey(key)) {
                    Object key2 = e.getKey();
                    String str = String.valueOf(key2);
                    Object cursorStr = e.getValue();
                    editor.putString(str, (String) cursorStr);
                }
            }
            editor.apply();
            Iterator it2 = snapshot.entrySet().iterator();
            while (it2.hasNext()) {
                Object next = it2.next();
                Map.Entry e = (Map.Entry) next;
                Object key = e.getKey();
                Object value = e.getValue();
                // remove(key, value) keeps any entry replaced after the copy, so that newer cursor
                // is written by the next flush.
                pending.remove(key, value);
            }
        } catch (Exception ignored) {
            // persisting cursors is best effort
        }
    }
}

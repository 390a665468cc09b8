/*
 * Loads pages of reported posts from Firestore and keeps paging cursors in per-user preferences.
 * The constructor creates the cache manager and the preferences, and hands the manager a
 * PageCursor callback. It also builds stream, a cached Completable that runs ReportTask once on
 * the io scheduler and then replays only its completion or error to later subscribers. observePage
 * fetches one page of 30 after a cursor, and failures turn into a fallback value instead of an
 * error. Pending cursors gather in dirtyCursors and reach preferences only through flushCursors,
 * and only for keys that are still in activeKeys.
 */
package com.chat.chinadating.Reports;

import android.content.Context;
import android.content.SharedPreferences;

import paging.PageResult;
import app.listeners.FactoryHolder;
import app.listeners.PageCursor;
import util.CacheUtils;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class ReportedPostsLoader {

    public final RedportedPostsCacheManager cacheManager;
    /**
     * Key set that gates cursor persistence. flushCursors writes only the keys present here.
     */
    public final ConcurrentHashMap activeKeys = new ConcurrentHashMap<>(16, 0.75f, 2);
    public final SharedPreferences prefs;
    public final Completable stream;

    public static final ArrayList EMPTY_LIST = new ArrayList<>(0);
    public static final PageResult EMPTY_RESULT = new PageResult(Collections.emptyList(), false);

    public final AtomicReference pendingCursor = new AtomicReference<>(null);
    public final AtomicBoolean isLoading = new AtomicBoolean(false);
    public final AtomicBoolean isRefreshing = new AtomicBoolean(false);

    /**
     * Cursor key to encoded cursor string (the form parseCursor reads). Values are cast to String
     * when written.
     */
    public final ConcurrentHashMap dirtyCursors = new ConcurrentHashMap<>(8, 0.75f, 2);
    public final AtomicBoolean isFlushScheduled = new AtomicBoolean(false);

    public ReportedPostsLoader(Context context, FirebaseFirestore firestore, String userId) {
        this.cacheManager = new RedportedPostsCacheManager(context, firestore, userId);
        this.prefs = CacheUtils.getPrefs("post_reports_cursors_", userId, context, 0);

        ReportTask loadTask = new ReportTask(this, 0);
        // cache() makes the load action run at most once, on the first subscription, no matter how
        // many callers subscribe to stream.
        Completable subscribed = Completable.fromAction(loadTask).subscribeOn(Schedulers.io());
        this.stream = subscribed.cache();

        RedportedPostsCacheManager manager = this.cacheManager;
        PageCursor callback = new PageCursor(this, 2);
        manager.cursor = callback;
    }

    public final Single observePage(int page, Object cursor) {
        Integer pageSize = 30;

        RedportedPostsCacheManager manager = this.cacheManager;
        // Source.DEFAULT lets Firestore try the server first and fall back to its local cache when
        // offline.
        Single source = com.bumptech.glide.d_2.l(manager.buildQuery(pageSize, null, cursor), Source.DEFAULT);
        Single mapped = source.map(new ReportPageTask(this, page, 0));
        // ReportPageTask kind 1 only observes the error for this page. onErrorReturn then replaces
        // the error with FactoryHolder's value, so subscribers get a success either way.
        Single flatMapped = mapped.doOnError(new ReportPageTask(this, page, 1));
        FactoryHolder factory = new FactoryHolder(4);
        Single result = flatMapped.onErrorReturn(factory);
        return result.subscribeOn(Schedulers.io());
    }

    // Persists pending cursors whose keys are still active, then drops the written entries.
    public final void flushCursors() {
        // The flag is cleared before reading, so a change made while this flush runs can schedule
        // another flush rather than being lost.
        this.isFlushScheduled.set(false);
        if (this.dirtyCursors.isEmpty()) {
            return;
        }
        try {
            // Works on a copy, so concurrent puts during the loop do not affect this pass.
            HashMap snapshot = new HashMap(this.dirtyCursors);
            SharedPreferences.Editor editor = this.prefs.edit();
            Iterator iterator = snapshot.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                if (this.activeKeys.containsKey(entry.getKey())) {
                    editor.putString(String.valueOf(entry.getKey()), (String)entry.getValue());
                }
            }

            // apply() writes to disk asynchronously. The in-memory preferences reflect the new
            // values immediately.
            editor.apply();
            iterator = snapshot.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry written = (Map.Entry)iterator.next();
                // Every snapshot entry is removed, including inactive keys that were not written,
                // so those are dropped. The two-argument remove only deletes a pair whose value is
                // unchanged. If key A was "l:5" in the snapshot but became "l:9" meanwhile, it
                // stays dirty for the next flush.
                this.dirtyCursors.remove(written.getKey(), written.getValue());
            }
        } catch (Exception e) {
            // On failure the entries stay in dirtyCursors and wait for a later flush.
            return;
        }
    }

    // Decodes a stored cursor: "l:" long, "s:" string, or a "<long>:<int>" pair.
    public static Comparable parseCursor(String value) {
        try {
            // Examples: "l:42" gives Long 42, "s:abc" gives "abc", "1700000000:500" gives
            // Timestamp(1700000000 s, 500 ns), and "abc" gives null. A null value throws inside
            // the try and also gives null.
            if (value.startsWith("l:")) {
                return Long.parseLong(value.substring(2));
            }

            if (value.startsWith("s:")) {
                return value.substring(2);
            }

            // 58 is the character code of ':'. The pair form is only tried after both prefixes
            // fail. A separator at index 0, as in ":5", is not accepted.
            int separator = value.indexOf(58);
            if (separator > 0) {
                long first = Long.parseLong(value.substring(0, separator));
                int secondStart = separator + 1;
                int second = Integer.parseInt(value.substring(secondStart));
                // A nanosecond part outside what Timestamp allows makes the constructor throw, and
                // the catch then returns null.
                return new Timestamp(first, second);
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

}

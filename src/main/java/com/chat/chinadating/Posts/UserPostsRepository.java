/*
 * Provides paged access to one user's posts. The repository owns the cache manager, the per-page
 * Firestore cursors and a per-user prefs file that persists them. The constructor builds the
 * cache, opens the prefs and prepares pages, a cached Completable that runs CacheTask kind 0 once
 * on io. fetchPage queries 30 posts after a cursor, PageResultHandler records each new cursor in
 * pageCursors and pendingCursors, and saveCursors writes the pending ones to prefs.
 */
package com.chat.chinadating.Posts;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.screens.GenericCallbackAdapter;

import callbacks.CacheListener;

import util.CacheUtils;

import paging.PageResult;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import com.google.firebase.Timestamp;


public final class UserPostsRepository {

    /**
     * This sentinel is compared by identity in RefreshPostsFunction; it is a single shared
     * instance, so it must stay empty.
     */
    public static final ArrayList EMPTY_LIST = new ArrayList(0);
    /**
     * A shared empty page with hasMore false, returned wherever no posts are found.
     */
    public static final PageResult EMPTY_PAGE = new PageResult(Collections.emptyList(), false);
    public final UserPostsCacheManager cache;
    /**
     * Maps a page index to the post_date of that page's last document; the page after it is
     * fetched starting after that value.
     */
    public final ConcurrentHashMap pageCursors = new ConcurrentHashMap<>(16, 0.75f, 2);
    public final AtomicReference lastCursor = new AtomicReference<>(null);
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Holds cursor keys not yet written to prefs, keyed by page index.
     */
    public final ConcurrentHashMap pendingCursors = new ConcurrentHashMap<>(8, 0.75f, 2);
    /**
     * True while a save task is queued and has not yet started.
     */
    public final AtomicBoolean dirty = new AtomicBoolean(false);
    public final SharedPreferences prefs;
    public final Completable pages;

    public UserPostsRepository(Context context, FirebaseFirestore firestore, String userId) {
        cache = new UserPostsCacheManager(context, firestore, userId);
        prefs = CacheUtils.getPrefs("posts_cursors_", userId, context, 0);
        Completable observable = Completable.fromAction(new CacheTask(this, 0)).subscribeOn(Schedulers.io());
        // cache() runs the kind 0 action only for the first subscriber and replays its completion
        // or error to later ones.
        pages = observable.cache();
        // The listener gives the cache a way back to this repository; DeletePostTask uses it to
        // clear stale cursors.
        cache.listener = new CacheListener(this, 28);
    }

    // Convierte la clave guardada ("l:", "s:" o "segundos:nanos") en el cursor original.
    public static Comparable parseCursor(String s) {
        try {
            // Prefixes are checked before the colon split. Without that order "l:42" would be
            // split at its colon and fail to parse. "l:42" becomes Long 42, "s:abc" becomes "abc",
            // "12:5" becomes Timestamp(12, 5), and anything else gives null.
            if (s.startsWith("l:")) {
                return Long.parseLong(s.substring(2));
            } else {
                if (s.startsWith("s:")) {
                    return s.substring(2);
                } else {
                    int sep = s.indexOf(':');
                    if (sep > 0) {
                        long sec = Long.parseLong(s.substring(0, sep));
                        int nano = Integer.parseInt(s.substring(sep + 1));
                        return new Timestamp(sec, nano);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public final Observable fetchPage(int page, Object after) {
        // Queries 30 posts after the given cursor, with a null cursor for the first block, using
        // Source.DEFAULT.
        Single task = com.bumptech.glide.d_2.l(this.cache.buildQuery(30, null, after), Source.DEFAULT);
        Single task2 = task.map(new PageResultHandler(this, page, 0));
        Observable task3 = task2.flatMapObservable(new PageResultHandler(this, page, 1));
        // Errors become a fallback value from GenericCallbackAdapter, and the chain is subscribed
        // on io.
        Observable task4 = task3.onErrorReturn(new GenericCallbackAdapter(19));
        return task4.subscribeOn(Schedulers.io());
    }

    public final void saveCursors() {
        // dirty is cleared before the map is read, so cursors added during this save queue a new
        // one.
        dirty.set(false);
        if (pendingCursors.isEmpty()) return;
        try {
            // The copy gives both loops the same set of entries even if pendingCursors changes
            // meanwhile.
            HashMap snap = new HashMap(pendingCursors);
            SharedPreferences.Editor ed = prefs.edit();

            for (Object o : snap.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                // A pending key whose page cursor has since been dropped, as DeletePostTask does,
                // is not written.
                if (!pageCursors.containsKey(e.getKey())) continue;
                ed.putString(String.valueOf(e.getKey()), (String) e.getValue());
            }
            ed.apply();

            for (Object o : snap.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                // The two-argument remove drops an entry only if its value is unchanged, so a
                // newer key for the same page stays pending.
                pendingCursors.remove(e.getKey(), e.getValue());
            }
        } catch (Exception ignored) {
        }
    }
}

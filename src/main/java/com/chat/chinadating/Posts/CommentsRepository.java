/*
 * Holds per-post comment paging state: the cache manager, a preferences file of page cursors,
 * cursors (page index to raw cursor value), and cursorKeys (page index to a serialized cursor
 * still waiting to be saved). fetchPage runs a 30-item Firestore query after a cursor on the io
 * scheduler and maps the result through CommentPageMapper. persistCursors writes the pending
 * serialized cursors that still have a live raw cursor. pageFlow runs PostsFetchTask on io and
 * caches its completion.
 */
package com.chat.chinadating.Posts;

import android.content.Context;
import android.content.SharedPreferences;

import paging.PageResult;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import com.google.firebase.Timestamp;

import io.reactivex.rxjava3.schedulers.Schedulers;
import app.screens.GenericCallbackAdapter;
import callbacks.CacheListener;
import util.CacheUtils;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CommentsRepository {
    /**
     * Shared empty results returned on cache misses and on empty pages.
     */
    public static final ArrayList EMPTY_COMMENTS = new ArrayList(0);
    public static final PageResult EMPTY_PAGE = new PageResult(Collections.emptyList(), false);
    public final CommentsCacheManager cache;
    public final SharedPreferences prefs;
    public final ConcurrentHashMap cursors = new ConcurrentHashMap(16, 0.75f, 2);
    public final Completable pageFlow;
    public final AtomicReference<Timestamp> latestTimestamp = new AtomicReference(null);
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final ConcurrentHashMap cursorKeys = new ConcurrentHashMap(8, 0.75f, 2);
    public final AtomicBoolean persistScheduled = new AtomicBoolean(false);

    public CommentsRepository(Context context, FirebaseFirestore firestore, String postId) {
        this.cache = new CommentsCacheManager(context, firestore, postId);
        this.prefs = CacheUtils.getPrefs("comments_cursors_", postId, context, 0);
        PostsFetchTask fetchTask = new PostsFetchTask(this, 0);
        Completable created = Completable.fromAction(fetchTask);
        Completable subscribed = created.subscribeOn(Schedulers.io());
        // cache() runs the fetch task at most once, and later subscribers replay its completion or
        // error.
        this.pageFlow = subscribed.cache();
        // CommentDeleteTask reaches this repository through listener.owner to invalidate cursors.
        this.cache.listener = new CacheListener(this, 24);
    }

    // Parses a cursor stored as "l:<long>", "s:<string>" or "<long>:<int>"
    public static Comparable parseCursor(String serialized) {
        try {
            if (serialized.startsWith("l:")) {
                return Long.parseLong(serialized.substring(2));
            }
            if (serialized.startsWith("s:")) {
                return serialized.substring(2);
            }

            // A colon at position 0 is rejected, so seconds cannot be empty. For example, "12:500"
            // gives Timestamp(12, 500). Input with no colon returns null, and any parse or range
            // exception is caught and also gives null.
            int colon = serialized.indexOf(':');
            if (colon > 0) {
                long seconds = Long.parseLong(serialized.substring(0, colon));
                int nanos = Integer.parseInt(serialized.substring(colon + 1));
                return new Timestamp(seconds, nanos);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public final Observable fetchPage(int pageIndex, Object cursor) {
        Integer pageSize = 30;
        // Builds a query for 30 items that starts after cursor; a null cursor is used for the
        // first page.
        Single remote = com.bumptech.glide.d_2.l(cache.buildQuery(pageSize, null, cursor), Source.DEFAULT);
        CommentPageMapper mapper = new CommentPageMapper(this, pageIndex, 0);
        Single op = remote.map(mapper);
        CommentPageMapper dedupMapper = new CommentPageMapper(this, pageIndex, 1);
        Observable source = op.flatMapObservable(dedupMapper);
        GenericCallbackAdapter finalMapper = new GenericCallbackAdapter(8);
        // Errors are turned into a value by the adapter instead of reaching subscribers.
        return source.onErrorReturn(finalMapper).subscribeOn(Schedulers.io());
    }

    public final void persistCursors() {
        // The flag is cleared first, so a cursor added while this write runs schedules another
        // persist.
        persistScheduled.set(false);
        ConcurrentHashMap pending = cursorKeys;

        if (pending.isEmpty()) {
            return;
        }

        try {
            // Iterating a copy keeps concurrent puts out of this pass.
            HashMap snapshot = new HashMap(pending);
            SharedPreferences.Editor editor = prefs.edit();

            Set mappings = snapshot.entrySet();
            Iterator iterator = mappings.iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Object key = entry.getKey();

                Map cursorsMap = cursors;
                boolean exists = cursorsMap.containsKey(key);

                // Pages whose raw cursor was invalidated are not written.
                if (exists) {
                    String keyString = String.valueOf(key);
                    Object value = entry.getValue();
                    editor.putString(keyString, (String) value);
                }
            }
            editor.apply();

            Iterator iter = snapshot.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry e = (Map.Entry) iter.next();
                // The two-argument remove drops an entry only if its value is unchanged, so a
                // cursor replaced during the write stays pending; skipped stale entries are
                // removed too.
                pending.remove(e.getKey(), e.getValue());
            }
        } catch (Exception ignored) {
        }
    }
}

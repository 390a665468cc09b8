/*
 * Holds the state behind nope paging: the cache manager, the page cursors in memory, and a
 * SharedPreferences file per user where the cursors are saved. loadPage runs a query of 30 from
 * the previous page's cursor and maps it through NopesPageTask, which fills pageCursors and
 * pendingCursors; saveCursors later writes the pending ones. nopesStream wraps a CacheLoader
 * action on the io scheduler and is cached, so the action runs at most once however many
 * subscribers there are. parseCursor turns a saved string back into a Long, String or Timestamp.
 */
package com.chat.chinadating.Nopes;

import com.google.firebase.Timestamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.screens.GenericCallbackAdapter;
import io.reactivex.rxjava3.core.Completable;

import callbacks.CacheListener;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import items.NopeItem;

import paging.PageResult;
import storage.UserData;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class NopesRepository {
    public final NopesCacheManager cache;
    public final SharedPreferences prefs;
    /**
     * Maps a page index to the last user_noped value of that page, which is the start cursor for
     * the next page.
     */
    public final ConcurrentHashMap<Integer, Object> pageCursors = new ConcurrentHashMap<>(16, 0.75f, 2);
    /**
     * Holds the Timestamp cursor that CachedNopesCallable compares cache times against and that
     * NopesEmptyListFallback can query from.
     */
    public final AtomicReference<Timestamp> currentUser = new AtomicReference<>(null);
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final Completable nopesStream;
    /**
     * Maps a page index to the string form of its cursor while it waits to be written by
     * saveCursors.
     */
    public final ConcurrentHashMap<Integer, String> pendingCursors = new ConcurrentHashMap<>(8, 0.75f, 2);
    /**
     * Set by NopesPageTask when it queues a save, and cleared by saveCursors.
     */
    public final AtomicBoolean cursorSaveScheduled = new AtomicBoolean(false);
    public callbacks.ArgumentHolder registration;
    /**
     * Sentinel compared by identity: it means "fetch from the server", not just "no results". It
     * is one shared instance, so adding to it would affect every caller.
     */
    public static final ArrayList EMPTY_LIST = new ArrayList<>(0);
    /**
     * Returned for an empty page or a page whose previous cursor is unknown; hasMore is false.
     */
    public static final PageResult EMPTY_PAGE = new PageResult(Collections.emptyList(), false);

    public NopesRepository(Context context, FirebaseFirestore firestore, String userId) {
        this.cache = new NopesCacheManager(context, firestore, userId);
        this.prefs = util.CacheUtils.getPrefs("nopes_cursors_", userId, context, 0);
        CacheLoader loader = new CacheLoader(this);
        Completable observable = Completable.fromAction(loader).subscribeOn(Schedulers.io());
        this.nopesStream = observable.cache();
        this.cache.listener = new CacheListener(this, 23);
    }

    // Cursors are stored as "l:<long>", "s:<string>" or "<seconds>:<nanos>".
    public static Comparable parseCursor(String cursorStr) {
        // Prefixes are checked first, so "l:42" gives Long 42 rather than being split as seconds
        // and nanos, while "12:5" gives Timestamp(12, 5). Bad numbers, out-of-range nanos, a
        // leading colon, no colon, or null input all give null; the thrown cases land in the
        // catch.
        try {
            if (cursorStr.startsWith("l:")) return Long.parseLong(cursorStr.substring(2));
            if (cursorStr.startsWith("s:")) return cursorStr.substring(2);
            int sep = cursorStr.indexOf(':');
            if (sep > 0) {
                long seconds = Long.parseLong(cursorStr.substring(0, sep));
                int nanos = Integer.parseInt(cursorStr.substring(sep + 1));
                return new Timestamp(seconds, nanos);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Passes the page size and cursor to buildQuery and uses Source.DEFAULT, so Firestore may
     * answer from its cache when the server can't be reached. The kind 0 task maps the snapshot,
     * the kind 1 task reacts to errors, and the adapter then turns any error into a value.
     */
    public final Single loadPage(int page, Object cursor) {
        Integer pageSize = 30;
        Single query = com.bumptech.glide.d_2.l(cache.buildQuery(pageSize, null, cursor), Source.DEFAULT);
        NopesPageTask pageTask = new NopesPageTask(this, page, 0);
        Single mapped = query.map(pageTask);
        NopesPageTask errorHandler = new NopesPageTask(this, page, 1);
        Single withError = mapped.doOnError(errorHandler);
        GenericCallbackAdapter consumer = new GenericCallbackAdapter(4);
        return withError.onErrorReturn(consumer).subscribeOn(Schedulers.io());
    }


    /**
     * Collects the ids of users with no cached entry or with an empty name or thumbnail; repeated
     * ids collapse in the set.
     */
    public final HashSet<String> missingUserIds(ArrayList<NopeItem> list) {
        HashSet<String> ids = new HashSet<>();
        Iterator<NopeItem> iter = list.iterator();
        while (iter.hasNext()) {
            NopeItem item = iter.next();
            String userId = item.userId;
            UserData cached = (UserData) cache.userCache.get(userId);
            if (cached == null || TextUtils.isEmpty(cached.name) || TextUtils.isEmpty(cached.thumb)) {
                ids.add(item.userId);
            }
        }
        return ids;
    }

    public final void saveCursors() {
        // The flag is cleared before reading, so a cursor added during the write queues a new save
        // instead of being missed.
        cursorSaveScheduled.set(false);
        ConcurrentHashMap<Integer, String> pending = this.pendingCursors;
        if (pending.isEmpty()) return;

        try {
            // Works on a copy so that concurrent puts don't disturb the loops.
            HashMap<Integer, String> snapshot = new HashMap<>(pending);
            SharedPreferences.Editor editor = this.prefs.edit();

            Iterator<Map.Entry<Integer, String>> iterator = snapshot.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> entry = iterator.next();
                // Only pages still present in pageCursors are written.
                if (pageCursors.containsKey(entry.getKey())) {
                    editor.putString(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            editor.apply();
            Iterator<Map.Entry<Integer, String>> appliedIterator = snapshot.entrySet().iterator();
            while (appliedIterator.hasNext()) {
                Map.Entry<Integer, String> appliedEntry = appliedIterator.next();
                // The two-argument remove drops an entry only if its value is unchanged, so a
                // cursor replaced during the write stays pending for the next save.
                pending.remove(appliedEntry.getKey(), appliedEntry.getValue());
            }
        } catch (Exception ignored) {
        }
    }


}

/*
 * Ties one user's FavoritesCacheManager to the cursors used for paging favorites in chunks of 30.
 * pageValues holds, per chunk index, the user_favorited value of that chunk's last document, which
 * becomes the start cursor of the next chunk. cursorKeys holds those values encoded for
 * preferences until flushCursors writes them. initTask restores saved cursors on the IO scheduler,
 * and the CacheListener built here gives FavoriteRemoveTask a path back to this store.
 */
package com.chat.chinadating.Favorite;

import android.content.Context;
import android.content.SharedPreferences;

import callbacks.CacheListener;
import paging.PageResult;
import util.CacheUtils;
import com.bumptech.glide.d_2;

import io.reactivex.rxjava3.core.Completable;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;




public final class FavoritesStore {

    public static final PageResult EMPTY_PAGE = new PageResult(Collections.emptyList(), false);
    /**
     * ServerFetchFunction compares against this list by identity, so it must be returned as is and
     * never filled.
     */
    public static final ArrayList EMPTY_LIST = new ArrayList(0);

    public final FavoritesCacheManager cache;
    public final SharedPreferences prefs;
    public final Completable initTask;
    public final ConcurrentHashMap<Integer, Object> pageValues = new ConcurrentHashMap<>(16, 0.75f, 2);
    public final ConcurrentHashMap<Integer, String> cursorKeys = new ConcurrentHashMap<>(8, 0.75f, 2);
    public final AtomicReference<Timestamp> newestTimestamp = new AtomicReference<>(null);
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    public final AtomicBoolean saveScheduled = new AtomicBoolean(false);

    public final AtomicBoolean closed = new AtomicBoolean(false);

    public FavoritesStore(Context ctx, FirebaseFirestore db, String userId) {
        this.cache = new FavoritesCacheManager(ctx, db, userId);
        this.prefs = CacheUtils.getPrefs("favorites_cursors_", userId, ctx, 0);
        Completable root = Completable.fromAction(new FavoritesLoadTask(this)).subscribeOn(Schedulers.io());
        // cache() runs FavoritesLoadTask at most once and replays its completion or error to later
        // subscribers.
        this.initTask = root.cache();

        this.cache.listenerRegistration = new CacheListener(this, 12);
    }

    // Parses a stored cursor: "l:<long>", "s:<string>" or "<seconds>:<nanos>".
    public static Comparable parseCursor(String raw) {
        try {
            // "l:42" gives the Long 42, "s:abc" the String "abc", and "120:500" a Timestamp of 120
            // seconds and 500 nanos. Other input, or a value the parser or Timestamp rejects,
            // gives null.
            if (raw.startsWith("l:")) return Long.parseLong(raw.substring(2));
            if (raw.startsWith("s:")) return raw.substring(2);
            int sep = raw.indexOf(':');
            if (sep > 0) {
                long seconds = Long.parseLong(raw.substring(0, sep));
                int nanos = Integer.parseInt(raw.substring(sep + 1));
                return new Timestamp(seconds, nanos);
            }
        } catch (Exception ignored) {}
        return null;
    }

    public final Single loadPage(int chunkIndex, Object startCursor) {
        Single source = d_2.l(cache.buildQuery(30, null, startCursor), Source.DEFAULT);

        Single processed = source.map(new PageFetchFunction(this, chunkIndex, 0));

        Single cacheFallback = processed.doOnError(
            new PageFetchFunction(this, chunkIndex, 1)
        );

        // Errors end as EMPTY_PAGE after the pending task has been cancelled, so subscribers never
        // see a failure.
        return cacheFallback.onErrorReturn(error -> EMPTY_PAGE)
                .subscribeOn(Schedulers.io());
    }

    public final void flushCursors() {
        // Clearing the flag first lets a cursor stored during this flush schedule another one.
        saveScheduled.set(false);
        if (cursorKeys.isEmpty()) return;
        try {
            HashMap snapshot = new HashMap(cursorKeys);
            SharedPreferences.Editor editor = prefs.edit();
            for (Object key : snapshot.entrySet()) {
                Map.Entry entry = (Map.Entry) key;
                // Cursors whose page was pruned from pageValues are not written back.
                if (pageValues.containsKey(entry.getKey())) {
                    editor.putString(String.valueOf(entry.getKey()), (String) entry.getValue());
                }
            }
            editor.apply();
            for (Object key : snapshot.entrySet()) {
                Map.Entry entry = (Map.Entry) key;
                // The two-argument remove keeps an entry that was updated during the flush,
                // leaving it for the next one.
                cursorKeys.remove(entry.getKey(), entry.getValue());
            }
        } catch (Exception ignored) {}
    }

}

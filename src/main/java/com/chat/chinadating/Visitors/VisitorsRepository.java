/*
 * Coordinates paging of visitors on top of a VisitorsCacheManager. It maps page numbers to the
 * last visit_on value of each page in pageTimestamps and queues cursor strings for persistence.
 * The constructor builds the cache manager and opens cursorPrefs. It also prepares feed, a cached
 * Completable that runs InitialCacheLoader's cursor restore on the io scheduler, and links the
 * cache back through a PageCursor. loadPage fetches 30 visits after a cursor, and persistCursors
 * saves the queued cursors to disk.
 */
package com.chat.chinadating.Visitors;

import com.google.firebase.firestore.Source;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.listeners.FactoryHolder;
import app.listeners.PageCursor;

import paging.PageResult;

import util.CacheUtils;

import visits.VisitItem;

public final class VisitorsRepository {

    /* ---------- shared sentinels ------------------------------------ */
    public static final java.util.ArrayList<VisitItem> emptyVisits =
            new java.util.ArrayList<>(0);

    /**
     * Callers compare against this shared instance, so a new empty PageResult is not a substitute
     * for it.
     */
    public static final PageResult emptyPage =
            new PageResult(java.util.Collections.emptyList(), false);

    /* ---------- per-page cursor & state ----------------------------- */
    public final java.util.concurrent.ConcurrentHashMap<Integer, Object>
            pageTimestamps =
            new java.util.concurrent.ConcurrentHashMap<>(16, 0.75f, 2);
    /**
     * CachedVisitsReader and ServerFallback both cast this value to Timestamp.
     */
    public final java.util.concurrent.atomic.AtomicReference<Object>
            lastKey = new java.util.concurrent.atomic.AtomicReference<>(null);

    /* ---------- disk-cache & prefetch bookkeeping ------------------- */
    public final android.content.SharedPreferences cursorPrefs;
    /**
     * Set only by InitialCacheLoader, once the cache loaded within three seconds.
     */
    public final java.util.concurrent.atomic.AtomicBoolean restored =
            new java.util.concurrent.atomic.AtomicBoolean(false);
    public final java.util.concurrent.atomic.AtomicBoolean initialized =
            new java.util.concurrent.atomic.AtomicBoolean(false);
    public final java.util.concurrent.ConcurrentHashMap<Integer, String>
            pendingCursors =
            new java.util.concurrent.ConcurrentHashMap<>(8, 0.75f, 2);
    /**
     * At most one persist task is queued at a time. PageResultHandler sets this flag when
     * scheduling, and persistCursors clears it.
     */
    public final java.util.concurrent.atomic.AtomicBoolean persistScheduled =
            new java.util.concurrent.atomic.AtomicBoolean(false);

    /* ---------- cross-referenced dependencies ----------------------- */
    public final VisitorsCacheManager cache;
    public final Completable feed;

    public VisitorsRepository(android.content.Context context,
                              com.google.firebase.firestore.FirebaseFirestore firestore,
                              String ownerId) {

        this.cache       = new VisitorsCacheManager(context, firestore, ownerId);
        this.cursorPrefs = CacheUtils.getPrefs("visitors_cursors_", ownerId, context, 0);

        // Task that restores the saved page cursors:
        final Completable s = Completable.fromAction(
                        new InitialCacheLoader(this))
                .subscribeOn(Schedulers.io());
        // cache() runs the restore once, on the first subscription, and replays its completion or
        // error to later subscribers.
        Completable feed =
                s.cache();
        this.feed = feed;

        // Bi-directional link: cache manager ↔ repository
        this.cache.loader = new PageCursor(this, 13);
    }

    /* ================================================================= */
    public static Comparable parseCursor(String original) {
        // "l:42" gives Long 42, "s:abc" gives "abc", and "12:5" gives Timestamp(12, 5). Any other
        // form, or a number that fails to parse or is rejected by Timestamp, returns null.
        try {
            if (original.startsWith("l:")) {
                return Long.parseLong(original.substring(2));
            }
            if (original.startsWith("s:")) {
                return original.substring(2);
            }
            int colon = original.indexOf(':');
            if (colon > 0) {
                long sec  = Long.parseLong(original.substring(0, colon));
                int  nano = Integer.parseInt(original.substring(colon + 1));
                return new com.google.firebase.Timestamp(sec, nano);
            }
        } catch (Exception ignored) { /* corrupt cursor string */ }
        return null;
    }


    /**
     * A null afterTimestamp queries from the newest visit; the page size is fixed at 30.
     */
    public final Single loadPage(int targetPage, Object afterTimestamp) {
        Single query = com.bumptech.glide.d_2.l(
                        cache.buildQuery(30, null, afterTimestamp),
                        Source.DEFAULT);
        Single mapped = query.map(new PageResultHandler(this, targetPage, 0));
        // On error, the mode-1 handler's accept cancels the task slot for targetPage, and then the
        // error is replaced by emptyPage.
        Single resolved = mapped.doOnError(new PageResultHandler(this, targetPage, 1));
        return resolved.onErrorReturn(t -> emptyPage)
                .subscribeOn(Schedulers.io());
    }


    // ────────────────────────────────────────────────────────────────────
    //  Write pending per-page cursor entries to disk
    //
    //  Copies the pending-cursors map, writes each entry whose page still
    //  has a timestamp into the SharedPreferences editor, then evicts the
    //  copied entries unless they changed meanwhile
    //  (ConcurrentHashMap.remove(k,v)).
    // ────────────────────────────────────────────────────────────────────
    public final void persistCursors() {
        // The flag is cleared before the copy is taken, so cursors queued during this run schedule
        // a new persist.
        persistScheduled.set(false);
        if (pendingCursors.isEmpty()) return;

        try {
            java.util.HashMap<Integer, String> toFlush =
                    new java.util.HashMap<>(pendingCursors);

            android.content.SharedPreferences.Editor editor =
                    cursorPrefs.edit();
            for (java.util.Map.Entry<Integer, String> entry : toFlush.entrySet()) {
                // Pages whose timestamp was removed, for example by a deletion, are not written
                // back.
                if (!pageTimestamps.containsKey(entry.getKey())) continue;
                editor.putString(String.valueOf(entry.getKey()),
                                 entry.getValue());
            }
            editor.apply();

            // Evict only entries that were not replaced concurrently
            for (java.util.Map.Entry<Integer, String> flushed : toFlush.entrySet()) {
                pendingCursors.remove(flushed.getKey(), flushed.getValue());
            }
        } catch (Exception ignored) { /* persisting cursors is best-effort */ }
    }
}

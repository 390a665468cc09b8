package com.chat.chinadating.Likes;

import com.google.firebase.Timestamp;

import android.content.Context;
import android.content.SharedPreferences;

import callbacks.CacheListener;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.likes.LikesResult;

import paging.PageResult;

import util.CacheUtils;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Pagination coordinator for the Likes feature: keeps the page cursors in memory,
 * persists them to SharedPreferences and builds the page reads.
 */
public final class LikesPageRepository {

    // ── Constants ─────────────────────────────────────────────────────────────
    public static final ArrayList<LikesResult> EMPTY_LIST =
            new ArrayList<>(0);
    /**
     * Returned for empty pages and read errors; hasMore is false, so paging stops.
     */
    public static final PageResult EMPTY_RESULT =
            new PageResult(Collections.emptyList(), false);

    // ── Shared cache state ────────────────────────────────────────────────────
    public final LikesCacheManager cacheManager;

    // ── Mutable fields ────────────────────────────────────────────────────────

    /** Document cursor per page index: Long, String or timestamp. */
    public final ConcurrentHashMap<Integer, Object> cursorByPage =
            new ConcurrentHashMap<>(
                    16, 0.75f, 2);

    /** Serialized cursors ("l:…", "s:…" or "<a>:<b>") waiting for flushCursors(). */
    public final ConcurrentHashMap<Integer, String> serializedCursors =
            new ConcurrentHashMap<>(8, 0.75f, 2);

    /** Last tracked cursor. */
    public final AtomicReference<Timestamp> lastCursor =
            new AtomicReference<>(null);

    /** Set true when the saved cursors are loaded and the cache manager finished loading within the wait. */
    public final AtomicBoolean cursorsReady = new AtomicBoolean(false);

    /** CAS guard: false=idle, true=write scheduled. */
    public final AtomicBoolean writeScheduled = new AtomicBoolean(false);

    public final AtomicBoolean initialized = new AtomicBoolean(false);

    // ── SharedPreferences ─────────────────────────────────────────────────────
    public final SharedPreferences prefs;

    /** Wraps the cursor loading done by LikesLoadTask.run(). */
    public final Completable likesFlow;

    public LikesPageRepository(Context context, FirebaseFirestore firestore, String likeId) {
        this.cacheManager = new LikesCacheManager(context, firestore, likeId);

        // Keys written to these prefs are page indexes as strings, and the values are serialized
        // cursors.
        this.prefs = CacheUtils.getPrefs("likes_cursors_", likeId, context, 0);

        Completable readPath =
                Completable.fromAction(
                        new LikesLoadTask(this))
                        .subscribeOn(Schedulers.io());
        // cache() runs the cursor load once and replays its completion to later subscribers.
        this.likesFlow = readPath.cache();

        cacheManager.registry =
                new CacheListener(this, 15);
    }

    // ── Cursor parsing ────────────────────────────────────────────────────────
    // Format as serialized by PageFetchHandler:
    //   timestamp → "<a>:<b>"
    //   Long      → "l:" + value
    //   String    → "s:" + value
    // Returns null when the string cannot be parsed.
    public static Comparable parseCursor(String raw) {
        try {
            Comparable value = null;

            // "l:" and "s:" are checked first; a timestamp string starts with digits, so it never
            // matches them.
            if (raw.startsWith("l:")) {
                value = Long.parseLong(raw.substring(2));
            } else if (raw.startsWith("s:")) {
                value = raw.substring(2);
            } else {
                // sep > 0 rejects a leading ':'; a string with no colon returns null.
                int sep = raw.indexOf(':');
                if (sep > 0) {
                    // For example, "12:500" gives a Timestamp of 12 seconds and 500 nanoseconds.
                    long seconds = Long.parseLong(raw.substring(0, sep));
                    value = new Timestamp(
                            seconds,
                            Integer.parseInt(raw.substring(sep + 1)));
                }
            }

            return value;
        } catch (Exception ignored) {
            // Any parse or construction error returns null instead of throwing.
            return null;
        }
    }

    // ── Page fetch ────────────────────────────────────────────────────────────

    /**
     * Reads a page of 30 likes for the given cursor with Source.DEFAULT and maps
     * the result through PageFetchHandler in mode 0 and then mode 1.
     */
    public Single fetchPage(int page, final Object pageKey) {
        // Source.DEFAULT lets Firestore answer from its local cache when the server is
        // unreachable.
        Single chatSource =
                com.bumptech.glide.d_2.l(cacheManager.buildQuery(30, null, pageKey), Source.DEFAULT);

        Single mapped = chatSource.map(new PageFetchHandler(this, page, 0));
        // On error, the page's pending task is cleared before the error becomes EMPTY_RESULT.
        Single flattened = mapped.doOnError(new PageFetchHandler(this, page, 1));
        // Errors never reach the subscriber; they become EMPTY_RESULT.
        return flattened.onErrorReturn(error -> EMPTY_RESULT).subscribeOn(Schedulers.io());
    }


    // ── Cursor persistence helpers ────────────────────────────────────────────

    /**
     * Writes the pending serialized cursors to SharedPreferences.
     *
     * Only entries whose page still has a cursor in cursorByPage are written.
     */
    public void flushCursors() {
        // Cleared first, so a cursor added during this flush schedules another flush instead of
        // being missed.
        writeScheduled.set(false);
        final ConcurrentHashMap<Integer, String> pending = serializedCursors;
        if (pending.isEmpty()) return;

        // Snapshot the pending entries, write them in one batch, then drop those
        // that were not changed in the meantime.
        try {
            // Works on a copy, so entries added while writing are not treated as written.
            final HashMap<Integer, String> raw = new HashMap<>(pending);
            final SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<Integer, String> e : raw.entrySet()) {
                // Pages whose cursor was evicted, for example by LikeRemover, are not written.
                if (cursorByPage.containsKey(e.getKey())) {
                    editor.putString(String.valueOf(e.getKey()), e.getValue());
                }
            }
            editor.apply();
            for (Map.Entry<Integer, String> e : raw.entrySet()) {
                // The two-argument remove drops an entry only if its value is unchanged, so a
                // newer cursor for the same page stays pending.
                pending.remove(e.getKey(), e.getValue());
            }
        } catch (Exception ignored) {
        }
    }

}

/*
 * Coordinates paging of a user's matches and owns the MatchesCacheManager, the per-page cursors
 * and the preferences that persist them. Construction starts a cached, I/O-scheduled warm-up
 * Completable that restores cursors and waits for the cache, and it registers a CacheListener for
 * this pager on the cache. loadPage queries Firestore for up to 30 matches after a cursor and maps
 * the result through PageFetchMapper. That mapper records the page's last cursor in pageTimes and
 * its string form in pageKeys. flushCursors writes those strings to preferences, where parseCursor
 * reads them back on the next warm-up.
 */
package com.chat.chinadating.Matches;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import callbacks.CacheListener;
import util.CacheUtils;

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

import paging.PageResult;

import app.screens.MatchItem;

public final class MatchesPager {
    /**
     * ServerFallbackFetcher tests for this exact instance, so it must stay empty.
     */
    public static final ArrayList<MatchItem> EMPTY_LIST = new ArrayList<>(0);
    public static final PageResult EMPTY_RESULT = new PageResult(Collections.emptyList(), false);
    private static final int CAP = 30;
    private static final String SK = "s:", LK = "l:";
    /**
     * Page index mapped to the match_on value of that page's last document, used as the
     * start-after cursor for the next page.
     */
    public final ConcurrentHashMap<Integer, Object> pageTimes = new ConcurrentHashMap<>(16, 0.75f, 2);
    /**
     * Page index mapped to the serialized cursor still waiting to be written to preferences.
     */
    public final ConcurrentHashMap<Integer, String> pageKeys = new ConcurrentHashMap<>(8, 0.75f, 2);
    public final MatchesCacheManager cache;
    public final Completable pageSource;
    public final SharedPreferences prefs;
    public final AtomicReference<Timestamp> lastCursor = new AtomicReference<>(null);
    public final AtomicBoolean cacheReady = new AtomicBoolean(false);
    public final AtomicBoolean fetchScheduled = new AtomicBoolean(false);
    public final AtomicBoolean exhausted = new AtomicBoolean(false);

    public MatchesPager(Context ctx, FirebaseFirestore fs, String uid) {
        cache = new MatchesCacheManager(ctx, fs, uid);
        prefs = CacheUtils.getPrefs("matches_cursors_", uid, ctx, 0);
        MatchesWarmUp warmUp = new MatchesWarmUp(this);
        Completable scheduled = Completable.fromAction(warmUp).subscribeOn(Schedulers.io());
        // cache() runs the warm-up once and replays its completion to later subscribers.
        pageSource = scheduled.cache();
        cache.listener = new CacheListener(this, 19);
    }

    // Cursor forms: "l:<long>", "s:<string>" or "<seconds>:<nanos>" for a timestamp.
    public static Comparable parseCursor(String s) {
        try {
            if (s.startsWith(LK)) return Long.parseLong(s.substring(2));
            if (s.startsWith(SK)) return s.substring(2);
            int c = s.indexOf(':');
            // c > 0 rejects a leading colon, and malformed numbers fall to the catch and yield
            // null. Example: "17:500" gives Timestamp(17, 500) and "l:42" gives 42L.
            if (c > 0) {
                long sec = Long.parseLong(s.substring(0, c));
                int nsec = Integer.parseInt(s.substring(c + 1));
                return new Timestamp(sec, nsec);
            }
        } catch (Exception ignored) {}
        return null;
    }

    public final Single loadPage(int pageIdx, Object afterVal) {
        Integer limit = CAP;
        Single query = com.bumptech.glide.d_2.l(cache.buildQuery(limit, null, afterVal), Source.DEFAULT);
        PageFetchMapper mapper = new PageFetchMapper(this, pageIdx, 0);
        Single mapped = query.map(mapper);
        PageFetchMapper onError = new PageFetchMapper(this, pageIdx, 1);
        Single guarded = mapped.doOnError(onError);
        // An error first cancels the page's pending task through doOnError and then becomes the
        // empty result with no more pages.
        return guarded.onErrorReturn(t -> EMPTY_RESULT).subscribeOn(Schedulers.io());
    }

    public final void flushCursors() {
        // The flag is reset first, so a cursor added during this flush schedules another flush
        // instead of being missed.
        fetchScheduled.set(false);
        if (pageKeys.isEmpty()) return;
        try {
            Map<Integer, String> snap = new HashMap<>(pageKeys);
            SharedPreferences.Editor ed = prefs.edit();
            for (Map.Entry<Integer, String> en : snap.entrySet()) {
                // Only pages that still have an in-memory cursor are written, so pages dropped by
                // a deletion are not persisted again.
                if (pageTimes.containsKey(en.getKey())) {
                    ed.putString(String.valueOf(en.getKey()), en.getValue());
                }
            }
            ed.apply();
            for (Map.Entry<Integer, String> en : snap.entrySet()) {
                // The two-argument remove keeps a key that was replaced after the snapshot,
                // leaving it for the next flush.
                pageKeys.remove(en.getKey(), en.getValue());
            }
        } catch (Exception ignored) {}
    }
}

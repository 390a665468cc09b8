/*
 * Holds the per-user state behind the likes paging pipeline and builds the page loads. loadPage
 * queries Firestore 30 items at a time and runs the results through LovesPageFunction. That step
 * records each page's end cursor in pageCursors and its serialised form in pendingCursors.
 * saveCursors later writes those strings to preferences, and parseCursor turns a saved string back
 * into a cursor value. lastCursor and the cache manager's newest time let LovesCachedCall and
 * LovesServerFallback decide whether cached likes can be served.
 */
package com.chat.chinadating.Loves;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import callbacks.CacheListener;
import app.loves.LovesResult;
import paging.PageResult;
import storage.UserData;
import util.CacheUtils;
import callbacks.ArgumentHolder;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class LovesRepository {

    /**
     * This is a shared empty sentinel. LovesCachedCall returns this exact instance and
     * LovesServerFallback compares against it by identity, so it must stay empty.
     */
    public static final ArrayList<LovesResult> EMPTY_LIST = new ArrayList<>(0);
    /**
     * Returned for empty, missing-cursor and failed page loads; its hasMore is false, so paging
     * stops.
     */
    public static final PageResult<LovesResult> EMPTY_PAGE = new PageResult<>(Collections.emptyList(), false);

    public final LovesCacheManager cacheManager;
    public ArgumentHolder cursorStore;
    /**
     * Maps a page number to the raw likes_on value of that page's last document, which serves as
     * the start cursor of the next page.
     */
    public final ConcurrentHashMap<Integer, Object> pageCursors = new ConcurrentHashMap<>(16, 0.75F, 2);
    public final AtomicReference<Timestamp> lastCursor = new AtomicReference<>(null);
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Maps a page number to its serialised cursor while it waits to be written by saveCursors.
     */
    public final ConcurrentHashMap<Integer, String> pendingCursors = new ConcurrentHashMap<>(8, 0.75F, 2);
    public final AtomicBoolean savePending = new AtomicBoolean(false);
    public final SharedPreferences prefs;

    public final Completable pages;

//Khởi tạo Repository

    public LovesRepository(Context context, FirebaseFirestore db, String userId) {
        this.cacheManager = new LovesCacheManager(context, db, userId);
        this.prefs = CacheUtils.getPrefs("loves_cursors_", userId, context, 0);

        // cache() runs the loader at most once, on the first subscription and on an io thread, and
        // replays its completion or error to later subscribers.
        this.pages = Completable.fromAction(
            new LovesSnapshotLoader(this)
            ).subscribeOn(Schedulers.io()).cache();
        this.cacheManager.listenerRegistration = new CacheListener(this, 18);
    }

//loadpage: tải dữ liệu phân trang từ firestore bằng query

    public final Single loadPage(int page, Object documentSnapshot) {
        //gốc tải ở server nhưng có lưu trữ bộ nhớ tạm
        Single serverThenCache = com.bumptech.glide.d_2.l(cacheManager.buildQuery(30, null, documentSnapshot), Source.DEFAULT);

        // doOnError sees the failure before onErrorReturn turns it into EMPTY_PAGE, so cancelTask
        // still runs for the page on errors.
        Single serverWithFallback = serverThenCache.map(new LovesPageFunction(this, page, 0))
                        .doOnError(new LovesPageFunction(this, page, 1));
        return
                serverWithFallback.onErrorReturn(t -> EMPTY_PAGE).subscribeOn(Schedulers.io());

    }

    /**
     * Returns the ids, taken from each result's name, that have no cache entry or an empty name or
     * thumb. A result with both fields set is skipped, duplicates collapse in the set, and an
     * empty input gives an empty set.
     */
    public final HashSet<String> collectStaleIds(ArrayList<LovesResult> arrayList) {
        HashSet<String> ids = new HashSet<String>();
        Iterator<LovesResult> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            LovesResult result = iterator.next();
            String loveId = result.name;
            UserData entry = (UserData) cacheManager.userCache.get(loveId);
            if (entry != null) {
                String defaultEntry = entry.name;
                if (!TextUtils.isEmpty(defaultEntry)) {
                    defaultEntry = entry.thumb;
                    if (!TextUtils.isEmpty(defaultEntry)) {
                        continue;
                    }
                }
            }
            ids.add(result.name);
        }
        return ids;
    }

    public final void saveCursors() {
        // The flag is cleared before reading, so a cursor added during this save queues another
        // save instead of being missed.
        savePending.set(false);
        ConcurrentHashMap<Integer, String> map = pendingCursors;
        if (map.isEmpty()) {
            return;
        }
        try {
            // Working on a copy means the writes and removals below use one consistent set of
            // entries.
            HashMap<Integer, String> snapshot = new HashMap<>(map);
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<Integer, String> entry : snapshot.entrySet()) {
                // Only pages whose cursor is still held in pageCursors are written.
                if (pageCursors.containsKey(entry.getKey())) {
                    editor.putString(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            editor.apply();
            for (Map.Entry<Integer, String> entry : snapshot.entrySet()) {
                // The two-argument remove keeps an entry whose value was replaced after the copy,
                // so the newer cursor is written by the next save.
                map.remove(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
        }
    }



    /**
     * Reverses the formats written in LovesPageFunction: "l:42" gives Long 42, "s:abc" gives "abc"
     * and "120:500" gives Timestamp(120, 500). A string with no colon or a leading colon, a null
     * input, or any parse failure returns null.
     */
    public static Comparable parseCursor(String cursor) {
        try {
            if (cursor.startsWith("l:")) return Long.parseLong(cursor.substring(2));
            if (cursor.startsWith("s:")) return cursor.substring(2);
            int div = cursor.indexOf(':');
            if (div > 0) {
                long parsedSeconds = Long.parseLong(cursor.substring(0, div));
                return new Timestamp(parsedSeconds, Integer.parseInt(cursor.substring(div + 1)));
            }
        } catch (Exception e) {
        }
        return null;
    }
}

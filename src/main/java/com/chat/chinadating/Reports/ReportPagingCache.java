package com.chat.chinadating.Reports;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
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

/**
 * Pages through reported comments 30 at a time and keeps the cursor of each page in SharedPreferences.
 */
public final class ReportPagingCache {

    // Sentinel returned when the cache has nothing newer; a server query follows
    public static final ArrayList emptyList = new ArrayList<>(0);

    // Empty page without more data
    public static final PageResult emptyPage = new PageResult(Collections.emptyList(), false);

    // Last cursor of each loaded page, by page index
    public final ConcurrentHashMap           pages    = new ConcurrentHashMap<>(16, 0.75f, 2);

    // Cursor used when refreshing from the server
    public final AtomicReference latestCursor = new AtomicReference(null);

    // Set once the saved cursors are restored and the cache is ready
    public final AtomicBoolean cursorsLoaded = new AtomicBoolean(false);

    /**
     * Deletions reach this object through pageCursor, which the constructor sets.
     */
    public final ReportedCommentsCacheManager commentCache;

    public final AtomicBoolean            loading      = new AtomicBoolean(false);

    // Encoded cursors waiting to be saved
    public final ConcurrentHashMap pendingCursors     = new ConcurrentHashMap(8, 0.75f, 2);

    public final AtomicBoolean   saveScheduled    = new AtomicBoolean(false);

    // Saved cursors
    public final SharedPreferences prefs;

    // Restores the saved cursors once, in the background
    public final Completable reportFlow;

    public ReportPagingCache(Context appContext, FirebaseFirestore firestore, String partnerUid) {

        this.commentCache = new ReportedCommentsCacheManager(appContext, firestore, partnerUid);

        // Cursors are stored per partnerUid.
        this.prefs = CacheUtils.getPrefs("reports_cursors_", partnerUid, appContext, 0);

        // Restore the saved cursors on the IO scheduler
        ReportedCacheTask reportedCacheTask = new ReportedCacheTask(this, 0);

        Completable reportFlowTemp = Completable.fromAction(reportedCacheTask).subscribeOn(Schedulers.io());
        // cache() runs the restore once; later subscribers get the same completion or error
        // without rerunning it.
        this.reportFlow = reportFlowTemp.cache();

        // Lets the manager drop the cursors of pages whose reports were deleted
        this.commentCache.pageCursor = new PageCursor(this, 0);
    }

    // -----------------------------------------------------------------------
    // Cursor persistence
    // -----------------------------------------------------------------------

    // Decodes a cursor saved as "l:<long>", "s:<string>" or "<seconds>:<nanos>".
    public static Comparable parseCursor(String encoded) {
        // The prefixed forms are checked before the colon form, because "l:..." and "s:..." also
        // contain a colon. The split uses the first colon, and colon > 0 requires non-empty
        // seconds. Malformed input such as "12:x" or a null string returns null instead of
        // throwing.
        try {
            if (encoded.startsWith("l:")) return Long.parseLong(encoded.substring(2));
            if (encoded.startsWith("s:")) return encoded.substring(2);
            int colon = encoded.indexOf(':');
            if (colon > 0) {
                long sec   = Long.parseLong(encoded.substring(0, colon));
                int  nanos = Integer.parseInt(encoded.substring(colon + 1));
                return new Timestamp(sec, nanos);
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * k is the bucket index. Each query asks for 30 documents after startAfter, or from the start
     * when it is null.
     */
    public final Single loadPage(int k, Object startAfter) {

        Query query = this.commentCache.buildQuery(30, null, startAfter);

        Single serverFetch   = com.bumptech.glide.d_2.l(query, Source.DEFAULT);

        ReportPageMapper serverMapper = new ReportPageMapper(this, k, 0);

        Single networkTask = serverFetch.map(serverMapper);

        ReportPageMapper mapper = new ReportPageMapper(this, k, 1);

        // doOnError must come before onErrorReturn to see the error. It releases the pending
        // request, and then the error is replaced by the fallback value.
        Single cacheTask = networkTask.doOnError(mapper);

        FactoryHolder fullButtonTap6 = new FactoryHolder(0);

        return cacheTask.onErrorReturn(fullButtonTap6).subscribeOn(Schedulers.io());

    }

    // -----------------------------------------------------------------------
    // Persistence
    // -----------------------------------------------------------------------

    // Writes the pending cursors of loaded pages to SharedPreferences.
    public final void savePendingCursors() {

        // The flag is cleared first, so cursors added during this save schedule another run.
        saveScheduled.set(false);

        if (pendingCursors.isEmpty()) return;

        try {

            // Copy the pending map before iterating
            HashMap snapshot = new HashMap(pendingCursors);

            SharedPreferences.Editor editor = prefs.edit();

            for (final Object o : snapshot.entrySet()) {

                Map.Entry e = (Map.Entry) o;

                // Cursors of pages discarded meanwhile are not written back.
                if (pages.containsKey(e.getKey())) {
                    editor.putString(String.valueOf(e.getKey()), (String) e.getValue());
                }
            }

            editor.apply();

            // Remove the copied entries unless they changed meanwhile
            for (final Object o : snapshot.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                // Two-argument remove keeps a value that changed after the snapshot, so that value
                // is still saved on a later run.
                pendingCursors.remove(e.getKey(), e.getValue());
            }

        } catch (Exception ignored) {
        }
    }

    // -----------------------------------------------------------------------
    // Cursor chain helpers
    // -----------------------------------------------------------------------

    // Drops the cursors of this page and all later ones.
    public final void discardPagesFrom(int fromPage) {

        // The editor is created only when a key is removed, so nothing is applied when no page
        // matches.
        SharedPreferences.Editor editor = null;

        // Removing through the iterator is allowed on a ConcurrentHashMap while other threads
        // update it.
        Iterator<Map.Entry<Integer, Comparable>> iterator = pages.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Comparable> entry = iterator.next();

            if (entry.getKey() >= fromPage) {

                iterator.remove();
                if (editor == null) editor = prefs.edit();
                editor.remove(String.valueOf(entry.getKey()));
            }
        }

        // Also drop the unsaved cursors of those pages
        Iterator<Map.Entry<Integer, String>> pendingIterator = pendingCursors.entrySet().iterator();

        while (pendingIterator.hasNext()) {
            if (pendingIterator.next().getKey() >= fromPage) {
                pendingIterator.remove();
            }
        }

        if (editor != null) {
            editor.apply(); // Saves the removals to disk
        }
    }
}

/*
 * Links cache pages to server fetches in buckets of 30 reports. In the default mode, apply()
 * passes a non-empty cache page through; otherwise it lets only one caller per bucket fetch from
 * the server, and that fetch needs the previous bucket's cursor. Mode 0 maps the fetched snapshot
 * to a PageResult, records the next cursor and releases the pending request. accept() also
 * releases that request when a fetch fails.
 */
package com.chat.chinadating.Reports;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.subjects.CompletableSubject;
import app.listeners.DispatchTask;
import app.listeners.TaskRunnable;
import paging.PageResult;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.List;

public final class ReportPageMapper implements Function, Consumer {

    public final ReportPagingCache owner;
    public final int               pageIndex;
    public final int               mode;

    public ReportPageMapper(ReportPagingCache owner, int pageIndex, int mode) {
        this.owner     = owner;
        this.pageIndex = pageIndex;
        this.mode = mode;
    }

    @Override
    public Object apply(Object object) {

        switch (mode){

            default:

                PageResult bundle = (PageResult) object;
                final ReportPagingCache owner = this.owner;

                if (!bundle.items.isEmpty())

                    return Single.just(bundle);

                // 1. Calculate the logical bucket this offset belongs to
                final int currentBucketId = pageIndex / 30;

                final ReportedCommentsCacheManager cacheManager = owner.commentCache;

                // 2. Register this bucket request
                final CompletableSubject request = CompletableSubject.create();
                // putIfAbsent is atomic, so among concurrent callers for one bucket only the first
                // gets null and performs the fetch. Here pageIndex is treated as an offset: 65,
                // for example, falls in bucket 2.
                final CompletableSubject existingTask = (CompletableSubject) cacheManager.pendingTasks.putIfAbsent(currentBucketId, request);

                // 3. If this bucket is already being fetched, wait for that request
                if (existingTask != null) {

                    // A later caller gets a deferred Single from DispatchTask that is subscribed
                    // only when the existing subject completes; if that subject errors, the error
                    // reaches this caller instead.
                    DispatchTask waitUntil = new DispatchTask(pageIndex, 0, owner);

                    Single waitForFinish = Single.defer(waitUntil);

                    // Link caller directly to the existing bucket request
                    return waitForFinish.delaySubscription(existingTask);
                }

                // 4. Otherwise the cursor of the previous bucket must be known
                Object startAfter = null;
                // Bucket 0 starts from the top with no cursor. Any later bucket needs the cursor
                // saved for the one before it; without that cursor, the request is released and an
                // empty page with no more data is returned.
                if (currentBucketId > 0) {
                    int prevBucketId = currentBucketId - 1;
                    startAfter = owner.pages.get(prevBucketId);
                    if (startAfter == null) {
                        cacheManager.cancelTask(currentBucketId);
                        return Single.just(ReportPagingCache.emptyPage);
                    }
                }

                // 5. Perform the Firestore page fetch
                return owner.loadPage(currentBucketId, startAfter);

            case 0:

                QuerySnapshot snapshot = (QuerySnapshot) object;
                final ReportPagingCache owner2 = this.owner;
                final List<DocumentSnapshot> docs = snapshot.getDocuments();

                // An empty snapshot releases this bucket's pending request, so a later call can
                // try again, and ends paging with emptyPage.
                if (docs.isEmpty()) {
                    owner2.commentCache.cancelTask(pageIndex);
                    return ReportPagingCache.emptyPage;
                }

                Object newCursor = docs.get(docs.size() - 1).get("report_date");

                if (newCursor != null) {

                    owner2.pages.put(pageIndex, newCursor);
                    String encoded = null;

                    // Encodes the cursor in the format parseCursor reads back: seconds 12 with
                    // nanos 5 gives "12:5", a Long 7 gives "l:7", and a String gets "s:" in front
                    // of its text. Any other type is kept in pages only and is never saved.
                    if (newCursor instanceof Timestamp) {
                        Timestamp ts = (Timestamp) newCursor;
                        encoded = ts.getSeconds() + ":" + ts.getNanoseconds();
                    } else if (newCursor instanceof Long) {
                        encoded = "l:" + newCursor;
                    } else if (newCursor instanceof String) {
                        encoded = "s:" + newCursor;
                    }

                    if (encoded != null) {
                        owner2.pendingCursors.put(pageIndex, encoded);
                        // The flag lets only one save task be queued until savePendingCursors
                        // clears it, however many pages load in the meantime.
                        if (owner2.saveScheduled.compareAndSet(false, true)) {
                            owner2.commentCache.writer.execute(new TaskRunnable(owner2, 0));
                        }
                    }
                }

                ArrayList list = owner2.commentCache.processSnapshots(docs);
                final boolean hasMore = docs.size() == 30;

                // The total only grows: bucket 2 with 12 documents gives 72, which replaces a
                // smaller count but never a larger one.
                int endOff = pageIndex * 30 + docs.size();
                owner2.commentCache.totalCount.set(Math.max(owner2.commentCache.totalCount.get(), endOff));

                if (!hasMore) owner2.commentCache.exhausted.set(true);

                // Release the pending request for this page
                owner2.commentCache.cancelTask(pageIndex);

                docs.size();

                return new PageResult(list, hasMore);
        }
    }

    @Override
    public void accept(Object object) {
        Throwable t = (Throwable) object;
        owner.commentCache.cancelTask(pageIndex);
    }

}

/*
 * Carries out both steps of fetching a page of favorites, selected by mode, and cancels the
 * position's pending task when used as an error Consumer. Mode 1 claims the chunk in pendingTasks
 * and starts loadPage, which runs mode 0 on the query result. In mode 0 position is a chunk index,
 * while in mode 1 it is an item position.
 */
package com.chat.chinadating.Favorite;

import paging.PageResult;
import app.listeners.DispatchTask;
import app.tasks.ActionRunnable;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.subjects.CompletableSubject;
import com.google.firebase.Timestamp;



// Mode 0: turns a page query result into a PageResult and remembers its last cursor.
// Mode 1: passes a non-empty PageResult on; otherwise waits for a pending load of the
// same chunk or starts loading it.
// On error the pending task for the position is cancelled.
public final class PageFetchFunction implements Function, Consumer {

    public final int mode;
    public final FavoritesStore repository;
    public final int position;

    public PageFetchFunction(FavoritesStore repository, int position, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.position = position;
    }

    @Override
    public void accept(Object obj) {
        Throwable e = (Throwable) obj;
        this.repository.cache.cancelTask(this.position);
    }

    @Override
    public Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                QuerySnapshot snapshots = (QuerySnapshot) obj;
                FavoritesStore repo = this.repository;
                int position = this.position;
                List docs = snapshots.getDocuments();
                if (docs.isEmpty()) {
                    repo.cache.cancelTask(position);
                    return FavoritesStore.EMPTY_PAGE;
                }
                // The last document's user_favorited value is the cursor the next chunk starts
                // after.
                DocumentSnapshot lastDoc = (DocumentSnapshot) docs.get(docs.size() - 1);
                Object rawCursor = lastDoc.get("user_favorited");
                if (rawCursor != null) {
                    repo.pageValues.put(position, rawCursor);
                    String encoded = null;
                    // These encodings match FavoritesStore.parseCursor: seconds:nanos, "l:" or
                    // "s:". Other types stay in memory only.
                    if (rawCursor instanceof Timestamp) {
                        Timestamp ts = (Timestamp) rawCursor;
                        encoded = ts.getSeconds() + ":" + ts.getNanoseconds();
                    } else if (rawCursor instanceof Long) {
                        encoded = "l:" + rawCursor;
                    } else if (rawCursor instanceof String) {
                        encoded = "s:" + ((String) rawCursor);
                    }
                    if (encoded != null) {
                        repo.cursorKeys.put(position, encoded);
                        // Only the caller that flips saveScheduled queues a save, so a burst of
                        // pages schedules a single one until the flag is cleared again, as
                        // flushCursors does.
                        if (repo.saveScheduled.compareAndSet(false, true)) {
                            repo.cache.executor.execute(new ActionRunnable(repo, 1));
                        }
                    }
                }
                List batch = repo.cache.processSnapshots(docs);
                // A full page of 30 means more may follow; 12 documents, for example, mark the
                // cache exhausted.
                boolean hasMore = docs.size() == 30;
                AtomicInteger count = repo.cache.favoriteCount;
                int added = count.addAndGet(docs.size());
                count.set(Math.max(count.get(), added));
                if (!hasMore) {
                    repo.cache.exhausted.set(true);
                }
                // The pending task for this chunk is cancelled on every outcome: empty page,
                // success, and error through accept.
                repo.cache.cancelTask(position);
                docs.size();
                return new PageResult(batch, hasMore);
            default:
                PageResult result = (PageResult) obj;
                FavoritesStore store = this.repository;
                if (!result.items.isEmpty()) {
                    return Single.just(result);
                }
                int pos = this.position;
                // Positions map to chunks of 30, so position 65 falls in chunk 2.
                int chunkIndex = pos / 30;
                FavoritesCacheManager cache = store.cache;
                CompletableSubject myTask = CompletableSubject.create();
                // putIfAbsent lets exactly one caller claim a chunk; later callers find the
                // existing subject.
                CompletableSubject existingTask = (CompletableSubject) cache.pendingTasks.putIfAbsent(chunkIndex, myTask);
                if (existingTask != null) {
                    // Another load of this chunk is running; wait for it before reading the page.
                    DispatchTask task = new DispatchTask(pos, 8, store);
                    Single taskSource = Single.defer(task);
                    return taskSource.delaySubscription(existingTask);
                }
                Object startCursor = null;
                // A chunk after the first needs the cursor saved for the chunk before it, so chunk
                // 2 reads pageValues[1]. Without that cursor the claim is released and an empty
                // page is returned.
                if (chunkIndex > 0) {
                    startCursor = store.pageValues.get(chunkIndex - 1);
                    if (startCursor == null) {
                        cache.cancelTask(chunkIndex);
                        return Single.just(FavoritesStore.EMPTY_PAGE);
                    }
                }
                return store.loadPage(chunkIndex, startCursor);
        }
    }
}

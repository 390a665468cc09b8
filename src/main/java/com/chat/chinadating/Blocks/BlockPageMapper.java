/*
 * Turns the snapshot of a block page query into a PageResult holding only the documents not loaded
 * before. It caches those documents and schedules a user fetch for ids not yet cached. It also
 * updates the cache's count and exhausted flag, and completes the pending subject for its page
 * index so waiting requests continue.
 */
package com.chat.chinadating.Blocks;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.subjects.CompletableSubject;
import paging.PageResult;
import io.reactivex.rxjava3.functions.Function;

public final class BlockPageMapper implements Function {
    public final BlocksRepository repository;
    /**
     * Number of leading documents already loaded, which are skipped.
     */
    public final int offset;
    /**
     * The query limit; a snapshot of exactly this size means more documents may exist.
     */
    public final int pageSize;
    /**
     * Key of this query's subject in cache.pending.
     */
    public final int pageIndex;

    public BlockPageMapper(BlocksRepository repo, int skipCount, int pageSize, int pageIndex) {
        this.repository = repo;
        this.offset = skipCount;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    @Override
    public final Object apply(Object obj) {
        BlocksRepository repo = this.repository;
        QuerySnapshot snapshot = (QuerySnapshot) obj;

        repo.getClass();
        List<DocumentSnapshot> docs = snapshot.getDocuments();

        int size = docs.size();
        BlocksCacheManager cache = repo.cache;
        int skip = this.offset;
        if (size > skip) {
            // Only the documents past the already loaded ones are new
            List<DocumentSnapshot> slice = docs.subList(skip, docs.size());
            ArrayList entries = cache.addSnapshots(slice);

            HashSet<String> uncached = repo.findUncachedIds(entries);
            if (!uncached.isEmpty()) {
                ExecutorService exec = cache.ioExecutor;
                if (!exec.isShutdown() && !uncached.isEmpty()) {
                    BlocksTask task = new BlocksTask(repo, uncached, 2);
                    exec.submit(task);
                }
            }

            // With a limit of 90, getting 90 documents means there may be more. Getting 75 means
            // the collection ended, so exhausted is set below.
            boolean hasMore = docs.size() == pageSize;

            int docSize = docs.size();
            AtomicInteger cachedCount = cache.cachedCount;
            // Keeps the largest document count seen, so a shorter snapshot never lowers it.
            cachedCount.set(Math.max(cachedCount.get(), docSize));

            if (!hasMore) {
                cache.exhausted.set(true);
            }

            CompletableSubject fetch =
                    (CompletableSubject) cache.pending.remove(Integer.valueOf(this.pageIndex));

            if (fetch != null) {
                fetch.onComplete();
            }

            docs.size();
            return new PageResult(entries, hasMore);
        }

        // No new documents: the subject is still completed so waiters do not hang, and exhausted
        // is left unchanged.
        CompletableSubject fetch =
                (CompletableSubject) cache.pending.remove(Integer.valueOf(this.pageIndex));
        if (fetch != null) {
            fetch.onComplete();
        }

        return BlocksRepository.EMPTY_RESULT;
    }
}

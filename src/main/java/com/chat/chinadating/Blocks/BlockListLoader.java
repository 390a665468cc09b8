/*
 * Turns a Firestore QuerySnapshot into block entries, and waits for the cache's startup load.
 * apply caches the documents and starts a background user fetch for ids not yet cached. run marks
 * the repository started once the load finishes.
 */
package com.chat.chinadating.Blocks;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;

public final class BlockListLoader implements Action, Function {
    public final BlocksRepository repository;

    public BlockListLoader(BlocksRepository repository) {
        this.repository = repository;
    }

    @Override
    // p5.Mapper.apply
    public Object apply(Object obj) {
        QuerySnapshot snapshot = (QuerySnapshot) obj;
        BlocksRepository repo = this.repository;
        repo.getClass();
        List<DocumentSnapshot> documents = snapshot.getDocuments();
        List list;
        if (documents.isEmpty()) {
            // With no documents nothing is cached or fetched, and the returned list cannot be
            // modified.
            list = Collections.emptyList();
        } else {
            BlocksCacheManager cache = repo.cache;
            ArrayList entries = cache.addSnapshots(documents);
            list = entries;
            HashSet uncached = repo.findUncachedIds(entries);
            // The shutdown check keeps submit from being rejected once the executor has stopped;
            // kind 2 fetches the users for these ids.
            if (!uncached.isEmpty() && !cache.ioExecutor.isShutdown() && !uncached.isEmpty()) {
                BlocksTask task = new BlocksTask(repo, uncached, 2);
                cache.ioExecutor.submit(task);
            }
        }
        return list;
    }

    @Override
    // p5.InterruptibleTask.run
    public void run() throws InterruptedException {
        BlocksRepository repo = this.repository;
        // Waits at most 3 seconds. On timeout started is left as it was, and an interrupt ends the
        // wait with InterruptedException.
        if (repo.cache.initLatch.await(3L, TimeUnit.SECONDS)) {
            repo.started.set(true);
        }
    }
}

/*
 * Unblocks a user. subscribe deletes the block document from Firestore and reports the outcome to
 * the emitter. run removes the user from the in-memory caches and schedules removal of the stored
 * copy.
 */
package com.chat.chinadating.Blocks;

import app.listeners.TaskSuccessDispatcher;

import app.chat.handlers.FailureDispatcher;

import io.reactivex.rxjava3.core.CompletableOnSubscribe;

import io.reactivex.rxjava3.functions.Action;

import io.reactivex.rxjava3.core.CompletableEmitter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class BlockRemover implements CompletableOnSubscribe, Action {

    public final BlocksRepository repository;
    public final String blockedUserId;

    public BlockRemover(BlocksRepository repository, String blockedUserId) {
        this.repository = repository;
        this.blockedUserId = blockedUserId;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        BlocksCacheManager mgr = repository.cache;
        mgr.firestore.collection("users").document(mgr.userId)
                .collection("block")
                .document(blockedUserId)
                .delete()
                .addOnSuccessListener(new TaskSuccessDispatcher(emitter, 6))
                    .addOnFailureListener(new FailureDispatcher(emitter, 7));
    }

    @Override
    public void run() {
        String id = blockedUserId;
        BlocksCacheManager mgr = repository.cache;

        ReentrantReadWriteLock.WriteLock writeLock = mgr.writeLock;
        // Holding the write lock keeps other holders of the manager's lock out while blockCache,
        // knownBlockIds and blockList change together.
        writeLock.lock();
        try {
            mgr.blockCache.remove(id);
            mgr.knownBlockIds.remove(id);

            ArrayList<BlockEntry> list = mgr.blockList;
            BlockEntry item;
            int i = 0, size = list.size();
            while (i < size) {
                item = list.get(i);
                if (item != null && item.userId.equals(id)) {
                    list.remove(i);
                    // Only the first entry with this id is removed, and stopping here avoids
                    // walking indices past the shortened list.
                    break;
                }
                i++;
            }
            // The count follows the list size after the removal.
            mgr.cachedCount.set(list.size());
        } finally {
            writeLock.unlock();
        }

        // Stored-data cleanup runs on the executor after the lock is released. Kind 0 passes on a
        // kind 1 task, which marks the id deleted and drops its stored entry.
        ExecutorService exec = mgr.ioExecutor;
        if (!exec.isShutdown()) {
            BlocksTask task = new BlocksTask(mgr, id, 0);
            exec.execute(task);
        }
    }
}

/*
 * Runs one of three cache jobs chosen by kind: writing pending entries to preferences, loading
 * stored block entries into memory, or flushing pending writes through the manager. Kind 1 counts
 * down initLatch when it ends, releasing threads waiting for the initial load.
 */
package com.chat.chinadating.Blocks;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class CacheTask implements Runnable {

    public final BlocksCacheManager manager;
    public final int kind;

    public CacheTask(BlocksCacheManager mgr, int kind) {
        this.manager = mgr;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            BlocksCacheManager mgr = manager;
            switch (kind) {
                case 0: {
                    // Writes the pending block_/user_ entries to their preference files
                    HashMap pending = mgr.pendingWrites;
                    // Skipped once the context reference is cleared.
                    if (mgr.contextRef.get() != null) {
                        try {
                            SharedPreferences.Editor blockEditor = mgr.blockPrefs.edit();
                            SharedPreferences.Editor userEditor = mgr.userPrefs.edit();
                            for (Map.Entry entry : (Set<Map.Entry>) pending.entrySet()) {
                                // Keys are routed by prefix: block_ keys go to blockPrefs, user_
                                // keys go to userPrefs, and any other key is not written.
                                if (((String) entry.getKey()).startsWith("block_")) {
                                    blockEditor.putString((String) entry.getKey(), (String) entry.getValue());
                                    continue;
                                }
                                if (((String) entry.getKey()).startsWith("user_")) {
                                    userEditor.putString((String) entry.getKey(), (String) entry.getValue());
                                }
                            }
                            // Both editors apply after the loop, so each file gets one batched
                            // write.
                            blockEditor.apply();
                            userEditor.apply();
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                }
                case 1: {
                    // Loads the stored entries into memory, then releases the waiters on the latch
                    CountDownLatch latch = mgr.initLatch;
                    ReentrantReadWriteLock.WriteLock writeLock = mgr.writeLock;
                    try {
                        ArrayList loaded = mgr.getAllBlocks();
                        // An empty load leaves the list, the ids and the count untouched.
                        if (!loaded.isEmpty()) {
                            writeLock.lock();
                            ArrayList list = mgr.blockList;
                            try {
                                list.ensureCapacity(loaded.size());
                                for (BlockEntry entry : (ArrayList<BlockEntry>) loaded) {
                                    if (entry != null) {
                                        String id = entry.userId;
                                        // Entries without a user id are skipped, so each entry
                                        // added here also has its id in knownBlockIds.
                                        if (!TextUtils.isEmpty(id)) {
                                            list.add(entry);
                                            mgr.knownBlockIds.add(id);
                                        }
                                    }
                                }
                                // The count is the whole list size, including entries that were
                                // already in the list before this load.
                                mgr.cachedCount.set(list.size());
                            } finally {
                                writeLock.unlock();
                            }
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // Counted down in finally so waiters are released even when loading throws
                        // or finds nothing. BlockListLoader.run waits on this latch for up to 3
                        // seconds.
                        latch.countDown();
                    }
                    break;
                }
                default:
                    int f = BlocksCacheManager.DEFAULT_FLAGS;
                    mgr.flushPendingWrites();
                    break;
            }
        } catch (Throwable th) {
            // Rethrows the throwable itself, unwrapped, even if it is a checked exception.
            throw rethrow(th);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable be thrown without declaring it. The return type
     * only lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}

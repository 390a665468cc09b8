/*
 * Collects the cached donators whose time is newer than a given timestamp, as a Callable. It
 * checks the cache's newest time first, so the read lock is only taken when a newer entry can
 * exist. It returns the entries it found. If none are found, it returns an immutable empty list
 * when the cache's top time is zero, and otherwise the repository's shared EMPTY_LIST, which
 * DonatorsMapper compares by identity to decide whether to query the server.
 */
package com.chat.chinadating.Donators;

import donation.DonatorEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class CacheSinceCallable implements Callable {
    public final DonatorsRepository owner;
    public final long since;

    public CacheSinceCallable(DonatorsRepository owner, long since) {
        this.owner = owner;
        this.since = since;
    }

    @Override
    public final Object call() {
        // Example: with topDonate 500 and since 500 the scan is skipped; with since 400 only
        // entries newer than 400 are copied.
        long since1 = owner.cache.topDonate;
        if (since1 > since) {
            DonatorsCacheManager cache = owner.cache;
            ReentrantReadWriteLock.ReadLock readLock = cache.readLock;
            readLock.lock();
            List result;
            try {
                ArrayList output = new ArrayList();
                result = output;
                // Entries are sorted newest first, so stop at the first older one.
                Iterator<DonatorsCacheEntry> iterator = cache.donators.iterator();
                while (iterator.hasNext()) {
                    DonatorsCacheEntry entry = iterator.next();
                    // A null slot ends the scan just like an older entry.
                    if (entry == null) break;
                    if (entry.time > since) {
                        output.add(new DonatorEntry(entry.key, entry.donator, entry.time));
                    } else break;
                }
            } finally {
                readLock.unlock();
            }

            if (!result.isEmpty()) return result;
        }

        if (since1 == 0L){
            return Collections.emptyList();
        } else {
            return DonatorsRepository.EMPTY_LIST;
        }
    }
}

/*
 * Caches a signed-in user's favorites list and the profile data of favorited users across several
 * tiers: an in-memory LRU, a native library keyed by the user id, a per-user disk file and
 * SharedPreferences. Firestore documents enter through processSnapshots. There parseSnapshot
 * writes each record to every tier and queues a debounced preferences write, and insertFavorites
 * merges the records into the in-memory list, ordered by savedAt newest first, under the write
 * lock. Readers page through that list with getPage under the read lock. Single lookups through
 * getFavorite and getUserData fall through the tiers and copy each hit upward. The native tier is
 * turned off for the whole instance the first time its library cannot be reached.
 */
package com.chat.chinadating.Favorite;

import androidx.collection.LruCache;

import com.google.firebase.Timestamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import callbacks.CacheListener;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import keys.KeyUtils;
import io.reactivex.rxjava3.subjects.CompletableSubject;
import queue.PendingQueue;
import pool.ObjectPool;
import app.favorites.FavoritesItem;
import util.CacheUtils;
import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import storage.UserData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class FavoritesCacheManager {

    // Native methods with userId
    private native byte[] getFavoriteNative(String userId, String favoriteId);
    private native byte[] getUserDataNative(String userId, String dataId);
    private native void cacheFavoriteNative(String userId, String favoriteId, byte[] data);
    private native void cacheUserDataNative(String userId, String dataId, byte[] data);
    /**
     * Returns the ids of the favorites the native store holds for the given user; loadAllFavorites
     * reads them at startup.
     */
    private native String[] getAllCachedFavoriteIds(String userId);

    static {
        try {
            // A load failure is swallowed here; native calls then throw UnsatisfiedLinkError, and
            // each caller catches it and clears nativeEnabled.
            System.loadLibrary("favorites-native");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Guards favorites and the page index: insertFavorites and the reindexing it triggers run
     * under the write lock, and getPage runs under the read lock.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    public final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
    public final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();

    public final WeakReference<Context> contextRef;
    public final FirebaseFirestore firestore;
    public final String userId;
    /**
     * Cleared on the first UnsatisfiedLinkError or SecurityException from a native call and never
     * set again, so later calls skip the native tier.
     */
    public volatile boolean nativeEnabled = true;

    public final LruCache favoriteCache;
    public final LruCache userCache;
    public final DiskCache diskStore;
    public final SharedPreferences favoritePrefs, userPrefs;

    /**
     * Volatile because insertFavorites may replace the whole list with a merged copy; kept ordered
     * by savedAt, newest first.
     */
    public volatile ArrayList<FavoriteRecord> favorites;
    /**
     * Maps favorite ids to entries built by CacheUtils.indexEntry in blocks of 30; rebuildIndex
     * swaps in a new map, while reindexFrom updates the current one in place.
     */
    public final AtomicReference<ConcurrentHashMap<String, Integer>> pageIndex = new AtomicReference<>(
            new ConcurrentHashMap<>(1000, 0.75F, 4)
    );
    /**
     * Ids already accepted by insertFavorites or loaded from a cache tier; a later record with the
     * same id is dropped.
     */
    public final Set<String> seenIds = CacheUtils.newConcurrentSet(
            0.75F,
            1000,
            4
    );
    public final AtomicInteger favoriteCount = new AtomicInteger(0);
    /**
     * getPage reports a next page while this is false, even after every in-memory item has been
     * returned.
     */
    public final AtomicBoolean exhausted = new AtomicBoolean(false);
    /**
     * Keyed by task type; cancelTask removes an entry and completes it, so anything waiting on it
     * resumes.
     */
    public final ConcurrentHashMap<Integer, CompletableSubject> pendingTasks = new ConcurrentHashMap<>();
    public final CountDownLatch readyLatch = new CountDownLatch(1);

    /**
     * When true, parseSnapshot queues no preferences writes and scheduleWrite uses no debounce
     * delay.
     */
    public final AtomicBoolean suppressWrites = new AtomicBoolean(false);
    public volatile CacheListener listenerRegistration;

    public static final CursorComparator FAVORITE_COMPARATOR =
            new CursorComparator();

    public final ExecutorService executor;
    public final ScheduledExecutorService scheduler;
    /**
     * Holds the most recently scheduled flush; each new schedule cancels the one before it.
     */
    public final AtomicReference<ScheduledFuture<?>> pendingWrite = new AtomicReference<>();
    public final ObjectPool<ByteArrayOutputStream> byteBufferPool = new ObjectPool<>(8);
    public final ObjectPool<ArrayList<FavoriteRecord>> listPool = new ObjectPool<>(4);

    /**
     * Newest savedAt from the last batch that processSnapshots handled in which any record had a
     * timestamp.
     */
    public volatile Timestamp latestTimestamp;
    public final PendingQueue writeQueue = new PendingQueue();
    /**
     * Scratch map that flushPending fills; a later value for the same key replaces an earlier one.
     */
    public final HashMap<String, String> pendingWriteMap = new HashMap<>();
    /**
     * Counts the writes queued since the last flush; scheduleWrite bases its debounce delay on
     * this count.
     */
    public final AtomicInteger writeCount = new AtomicInteger(0);
    /**
     * Time of the first write in the current batch, compared against in scheduleWrite.
     */
    public volatile long lastWriteTime = 0;
    /**
     * Favorite ids that loadAllFavorites skips; restored from and saved to the "deleted_ids"
     * preference.
     */
    public final Set<String> deletedIds = CacheUtils.newConcurrentSet(
            0.75F,
            16,
            2
    );

    public FavoritesCacheManager(Context context, FirebaseFirestore db, String userId) {
        this.userId = userId;
        // Only a weak reference to the context is kept, so the manager does not keep it alive; the
        // constructor uses the context directly for preferences and the cache directory.
        this.contextRef = new WeakReference<>(context);
        this.firestore = db;

        this.favoriteCache = new LruCache(512);
        this.userCache = new LruCache(256);
        this.favorites = new ArrayList<>(512);

        // Favorites and user data get separate preference files, each scoped to this userId
        // through CacheUtils.getPrefs.
        this.favoritePrefs = CacheUtils.getPrefs(
                "favorites_cache_",
                userId,
                context,
                0
        );
        this.userPrefs = CacheUtils.getPrefs(
                "user_cache_",
                userId,
                context,
                0
        );

        // The two worker threads run load and write tasks; the single scheduler thread runs the
        // debounced flushes one at a time.
        this.executor = Executors.newFixedThreadPool(2);
        this.scheduler = Executors.newSingleThreadScheduledExecutor(new SchedulerThreadFactory());

        // Initialize disk cache with userId in path
        DiskCache tempCache = null;
        try {
            File baseDir = new File(context.getCacheDir(), "favorites_mmap");
            if (!baseDir.exists()) {
                // If the subdirectory cannot be created, the disk file goes straight into the app
                // cache directory.
                if (!baseDir.mkdirs()) {
                    baseDir = context.getCacheDir();
                }
            }

            // Use userId in file name
            File diskFile = new File(baseDir, "favorites_" + userId + ".bin");
            tempCache = new DiskCache(diskFile.getPath());

        } catch (Exception e) {
            // A failed disk cache leaves diskStore null; every disk read and write checks for null
            // and skips the tier.
            tempCache = null;
        }

        this.diskStore = tempCache;

        try {
            // Pre-fills the pools with 8 streams of 2048 bytes and 4 lists of capacity 30,
            // matching the pool sizes.
            for (int i = 0; i < 8; i++) {
                byteBufferPool.release(new ByteArrayOutputStream(2048));
            }
            for (int i = 0; i < 4; i++) {
                listPool.release(new ArrayList<>(30));
            }
        } catch (Exception ignored) {
        }

        try {
            // Restores the ids marked deleted in an earlier session before the load task can read
            // deletedIds.
            Set<String> existingDeletedIds = favoritePrefs.getStringSet("deleted_ids", Collections.emptySet());
            deletedIds.addAll(existingDeletedIds);
        } catch (Exception ignored) {
        }

        // Submitted last, so the task sees every field above already set.
        executor.submit(new FavoritesCacheTask(this, TASK_LOAD_CACHED));
    }

    private static final int TASK_LOAD_CACHED = 1;
    private static final int TASK_FLUSH_PENDING = 2;

    /**
     * Merges the first aLen entries of a and the first bLen of b into out, both ordered newest
     * savedAt first with null timestamps last; on equal timestamps the entry from a goes first.
     * Returns the lowest 30-item page where an entry from b landed, or 0 if none did. Example: if
     * all 70 entries of a are newer than every entry of b, the first b entry lands at out index
     * 70, page 70 / 30 = 2, and 2 is returned.
     */
    public static int mergeSorted(ArrayList<FavoriteRecord> a, int aLen,
                                  ArrayList<FavoriteRecord> b, int bLen,
                                  ArrayList<FavoriteRecord> out) {
        int i = 0, j = 0, firstInserted = Integer.MAX_VALUE;

        while (i < aLen && j < bLen) {
            FavoriteRecord ae = a.get(i);
            FavoriteRecord be = b.get(j);

            if (ae != null && ae.savedAt != null && (be.savedAt == null || ae.savedAt.compareTo(be.savedAt) >= 0)) {
                out.add(ae);
                i++;
            } else {
                // Once page 0 is recorded no lower page is possible, so the check is skipped.
                if (firstInserted > 0) {
                    int newPageIndex = out.size() / 30;
                    if (newPageIndex < firstInserted) {
                        firstInserted = newPageIndex;
                    }
                }
                out.add(be);
                j++;
            }
        }

        while (i < aLen) {
            out.add(a.get(i));
            i++;
        }

        while (j < bLen) {
            if (firstInserted > 0) {
                int newPageIndex = out.size() / 30;
                if (newPageIndex < firstInserted) {
                    firstInserted = newPageIndex;
                }
            }
            out.add(b.get(j));
            j++;
        }

        // If no entry from b was placed, the sentinel is still set and 0 is reported.
        return firstInserted != Integer.MAX_VALUE ? firstInserted : 0;
    }

    /**
     * Empties a list and returns it to listPool; any exception from the pool is ignored, and the
     * list is then simply dropped.
     */
    public final void clearAndRecycle(ArrayList<FavoriteRecord> list) {
        list.clear();
        try {
            listPool.release(list);
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops null, id-less and already-seen records and sorts the rest. Under the write lock it
     * places them into favorites with the cheapest strategy that keeps the order, then refreshes
     * the page index from the first page that changed.
     */
    public final void insertFavorites(ArrayList<FavoriteRecord> inputRecords) {
        if (inputRecords.isEmpty()) {
            return;
        }

        ArrayList<FavoriteRecord> toAdd =
                listPool.acquire();

        if (toAdd == null) {
            toAdd = new ArrayList<>(30);
        }
        toAdd.clear();

        for (FavoriteRecord r : inputRecords) {
            // seenIds.add both tests and records the id, so a duplicate inside the same batch is
            // dropped as well.
            if (r != null && !TextUtils.isEmpty(r.id)
                    && seenIds.add(r.id)) {
                toAdd.add(r);
            }
        }

        if (toAdd.isEmpty()) {
            clearAndRecycle(toAdd);
            return;
        }

        int newSize = toAdd.size();

        if (newSize > 1) {
            // The placement below assumes toAdd is in the same newest-first order as favorites.
            Collections.sort(toAdd, FAVORITE_COMPARATOR);
        }

        writeLock.lock();
        try {
            int oldSize = favorites.size();

            // A single record is inserted in place; its page and every later page are reindexed,
            // because their positions shift by one.
            if (newSize == 1) {
                FavoriteRecord newRecord = toAdd.get(0);
                // Binary search for the first entry that does not sort ahead of the new record
                int idx = 0;
                int high = favorites.size();
                // Example: with savedAt values 50, 40, 30 and a new record at 35, the search ends
                // at idx 2, so the record goes between 40 and 30; a record equal to an existing
                // timestamp goes after it.
                while (idx < high) {
                    int mid = (idx + high) >>> 1;
                    FavoriteRecord midRecord = favorites.get(mid);
                    if (midRecord != null && midRecord.savedAt != null
                            && (newRecord.savedAt == null || midRecord.savedAt.compareTo(newRecord.savedAt) >= 0)) {
                        idx = mid + 1;
                    } else {
                        high = mid;
                    }
                }
                favorites.add(idx,
                        toAdd.get(0));
                favoriteCount.set(favorites.size());
                reindexFrom(idx / 30);
            } else if (oldSize == 0) {
                // An empty list takes the sorted batch as it is, indexed from page 0.
                favorites.addAll(toAdd);
                favoriteCount.set(favorites.size());
                reindexFrom(oldSize / 30);
            } else {
                FavoriteRecord firstNew = toAdd.get(0);
                FavoriteRecord lastOld = favorites.get(oldSize - 1);

                // Enters only when the newest new record is newer than the oldest existing one;
                // otherwise the whole batch belongs after the current end and is appended.
                if (firstNew.savedAt != null && (lastOld.savedAt == null || firstNew.savedAt.compareTo(lastOld.savedAt) > 0)) {

                    FavoriteRecord lastNew = toAdd.get(toAdd.size() - 1);
                    FavoriteRecord firstOld = favorites.get(0);

                    // If the oldest new record is not newer than the newest existing one, the two
                    // ranges interleave and need a full merge; otherwise the whole batch is newer
                    // and goes in front.
                    if (firstOld.savedAt != null && (lastNew.savedAt == null || lastNew.savedAt.compareTo(firstOld.savedAt) <= 0)) {
                        ArrayList<FavoriteRecord> merged =
                                new ArrayList<>(oldSize + newSize);

                        int firstInsertIndex = mergeSorted(favorites, oldSize, toAdd, newSize, merged);

                        // Readers still take the read lock, so the swap is not seen part-way.
                        favorites = merged;
                        favoriteCount.set(favorites.size());

                        // Page 0 means the first page changed, or nothing was placed from toAdd,
                        // so the whole index is rebuilt.
                        if (firstInsertIndex == 0) {
                            rebuildIndex();
                        } else {
                            reindexFrom(firstInsertIndex);
                        }
                    } else {
                        // New entries sort ahead of all existing ones - prepend all
                        favorites.addAll(0, toAdd);
                        favoriteCount.set(favorites.size());
                        rebuildIndex();
                    }
                } else {
                    // Appending moves no existing entry, so indexing starts at the old end's page;
                    // with 65 old entries it starts at page 2.
                    favorites.addAll(toAdd);
                    favoriteCount.set(favorites.size());
                    reindexFrom(oldSize / 30);
                }
            }
        } finally {
            writeLock.unlock();
        }

        clearAndRecycle(toAdd);
    }

    /**
     * Builds a fresh id index over the whole list and publishes it with one set, so readers of
     * pageIndex never see a half-built map.
     */
    public final void rebuildIndex() {
        int size = favorites.size();
        int initialCapacity = KeyUtils.scaledCapacity(size, 4, 3, 2);
        ConcurrentHashMap<String, Integer> newIndex = new ConcurrentHashMap<>(initialCapacity, 0.75F, 4);

        // putIndexed returns the next index to process
        for (int i = 0; i < size; ) {
            i = CacheUtils.indexEntry(i,
                    30,
                    newIndex,
                    favorites.get(i).id,
                    i,
                    1);
        }

        pageIndex.set(newIndex);
    }

    /**
     * Updates the current index in place for every entry from startPage * 30 onward; startPage 2
     * starts at entry 60. Entries before that keep their old values.
     */
    public final void reindexFrom(int startPage) {
        ConcurrentHashMap<String, Integer> idx = pageIndex.get();
        int start = startPage * 30;
        int size = favorites.size();

        for (int i = start; i < size; ) {
            i = CacheUtils.indexEntry(i,
                    30,
                    idx,
                    favorites.get(i).id,
                    i,
                    1);
        }
    }

    /**
     * Looks a favorite up in the LRU cache, then the native store, the disk file and finally the
     * preferences. It stops at the first valid record and copies it into the faster tiers. Returns
     * null for an empty id or when no tier holds a valid record.
     */
    public final FavoriteRecord getFavorite(String favoriteId) {
        if (TextUtils.isEmpty(favoriteId)) {
            return null;
        }

        FavoriteRecord record = (FavoriteRecord) favoriteCache.get(favoriteId);
        if (record != null) {
            return record;
        }

        FavoriteRecord nativeRecord = null;
        if (nativeEnabled) {
            try {
                byte[] data = getFavoriteNative(userId, favoriteId);
                if (data != null && data.length > 0) {
                    FavoriteRecord temp = FavoriteRecord.deserialize(favoriteId, data, this);
                    if (FavoriteRecord.isValid(temp)) {
                        nativeRecord = temp;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException ignored) {
                // A missing library or denied access turns the native tier off for the rest of
                // this instance's life; other errors only skip this lookup.
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        if (nativeRecord != null) {
            favoriteCache.put(favoriteId, nativeRecord);
            seenIds.add(favoriteId);
            return nativeRecord;
        }

        FavoriteRecord diskRecord = null;
        if (diskStore != null) {
            try {
                byte[] data = diskStore.read("fav_" + favoriteId);
                if (data != null && data.length > 0) {
                    FavoriteRecord temp = FavoriteRecord.deserialize(favoriteId, data, this);
                    if (FavoriteRecord.isValid(temp)) {
                        diskRecord = temp;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (diskRecord != null) {
            favoriteCache.put(favoriteId, diskRecord);
            seenIds.add(favoriteId);
            // A disk hit is also written to the native store, so the next cache miss is served
            // there.
            cacheFavorite(favoriteId, diskRecord);
            return diskRecord;
        }

        FavoriteRecord prefsRecord = null;
        try {
            String encoded = favoritePrefs.getString("fav_" + favoriteId, null);
            if (encoded != null) {
                byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                FavoriteRecord temp = FavoriteRecord.deserialize(favoriteId, data, this);
                if (FavoriteRecord.isValid(temp)) {
                    prefsRecord = temp;
                }
            }
        } catch (Exception ignored) {
        }

        if (prefsRecord != null) {
            favoriteCache.put(favoriteId, prefsRecord);
            seenIds.add(favoriteId);
            cacheFavorite(favoriteId, prefsRecord);
            // saveFavoriteToPrefs writes to the disk file, so a preferences hit is copied into
            // both faster persistent tiers.
            saveFavoriteToPrefs(favoriteId, prefsRecord);
            return prefsRecord;
        }

        return null;
    }

    /**
     * Follows the same tier order as getFavorite for a favorited user's profile data. The
     * parameter shadows the field: this.userId is the signed-in user whose native store is read,
     * and userId is the profile looked up. Unlike getFavorite, it does not touch seenIds.
     */
    public final UserData getUserData(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        UserData user = (UserData) userCache.get(userId);
        if (user != null) {
            return user;
        }

        UserData nativeUser = null;
        if (nativeEnabled) {
            try {
                byte[] data = getUserDataNative(this.userId, userId);
                if (data != null && data.length > 0) {
                    UserData temp = UserData.fromBytes(data);
                    if (UserData.isValid(temp)) {
                        nativeUser = temp;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException ignored) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        if (nativeUser != null) {
            userCache.put(userId, nativeUser);
            return nativeUser;
        }

        UserData diskUser = null;
        if (diskStore != null) {
            try {
                byte[] data = diskStore.read("user_" + userId);
                if (data != null && data.length > 0) {
                    UserData temp = UserData.fromBytes(data);
                    if (UserData.isValid(temp)) {
                        diskUser = temp;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (diskUser != null) {
            userCache.put(userId, diskUser);
            cacheUserData(userId, diskUser);
            return diskUser;
        }

        UserData prefsUser = null;
        try {
            String encoded = userPrefs.getString("user_" + userId, null);
            if (encoded != null) {
                byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                UserData temp = UserData.fromBytes(data);
                if (UserData.isValid(temp)) {
                    prefsUser = temp;
                }
            }
        } catch (Exception ignored) {
        }

        if (prefsUser != null) {
            userCache.put(userId, prefsUser);
            cacheUserData(userId, prefsUser);
            saveUserToPrefs(userId, prefsUser);
            return prefsUser;
        }

        return null;
    }

    /**
     * Uses page directly as the starting item offset and returns up to 15 items from there.
     * Example: with 40 items and page 30, items 30 to 39 are returned. Null entries are skipped,
     * so a result can be shorter than its range.
     */
    public final PageResult getPage(int page) {
        readLock.lock();
        try {
            int start = Math.min(page, favorites.size());
            int end = Math.min(start + 15, favorites.size());
            ArrayList<FavoritesItem> items = new ArrayList<>(end - start);

            for (int i = start; i < end; i++) {
                FavoriteRecord record = favorites.get(i);
                if (record != null) {
                    items.add(new FavoritesItem(
                            record.id,
                            record.favorite,
                            record.savedAt
                    ));
                }
            }

            // Stays true while the remote side is not exhausted, even when every cached item has
            // already been returned.
            boolean hasNext = end < favorites.size() || !exhausted.get();
            int total = favoriteCount.get();
            if (total < favorites.size()) {
                total = favorites.size();
            }

            return new PageResult(items, hasNext);
        } finally {
            readLock.unlock();
        }
    }

    public final void scheduleWrite(String key, String value, String type) {
        // If the queue refuses the pair, the write goes straight to a FavoriteWriteTask on the
        // executor and no flush is scheduled.
        if (!writeQueue.offer(new KeyValue(key, value))) {
            if (!executor.isShutdown()) {
                executor.execute(new FavoriteWriteTask(this, key, value, type, 0));
            }
            return;
        }

        int count = writeCount.incrementAndGet();
        long now = System.currentTimeMillis();

        if (count == 1) {
            lastWriteTime = now;
        }

        // Debounce: the delay shrinks as more writes queue up
        long delay = 0;
        // Delay by count: 1 gives 400 ms; 2 gives 200 ms if within 600 ms of the batch's first
        // write and 0 otherwise; 3 or 4 give 100 ms; 5 or more give 0. suppressWrites forces 0.
        if (!suppressWrites.get() && count < 5) {
            if (count >= 3) {
                delay = 100;
            } else if (count <= 1 || now - lastWriteTime <= 600) {
                delay = count == 2 ? 200 : 400;
            }
        }

        if (!scheduler.isShutdown()) {
            ScheduledFuture<?> future = scheduler.schedule(
                    new FavoritesCacheTask(this, TASK_FLUSH_PENDING),
                    delay,
                    TimeUnit.MILLISECONDS
            );
            // Only the newest flush stays pending; cancel(false) lets a flush that has already
            // started finish.
            ScheduledFuture<?> old = pendingWrite.getAndSet(future);
            if (old != null) {
                old.cancel(false);
            }
        }
    }

    /**
     * Drains the queue into pendingWriteMap, keeping the last value for each key. It resets
     * writeCount so the next write starts a new debounce batch. When the queue was empty nothing
     * is handed off.
     */
    public final void flushPending() {
        pendingWriteMap.clear();

        KeyValue kv;
        while ((kv = (KeyValue) writeQueue.poll()) != null) {
            pendingWriteMap.put(kv.key, kv.value);
        }
        writeCount.set(0);

        if (!pendingWriteMap.isEmpty()) {
            com.bumptech.glide.d_2.z(new FavoritesCacheTask(this, 0));
        }
    }

    public final void cancelTask(int taskType) {
        // Removing before completing means a second call for the same type finds nothing and does
        // nothing.
        CompletableSubject task = pendingTasks.remove(taskType);
        if (task != null) {
            task.onComplete();
        }
    }

    /**
     * Queries the user's favors subcollection newest first. afterTimestamp keeps only documents
     * favorited later than it, lastDocument continues after an earlier page and limit caps the
     * count; pass null for any of them to leave it out.
     */
    public final Query buildQuery(Integer limit, Timestamp afterTimestamp, Object lastDocument) {
        Query query = firestore.collection("users")
                .document(userId)
                .collection("favors")
                .orderBy("user_favorited", Query.Direction.DESCENDING);

        if (afterTimestamp != null) {
            query = query.whereGreaterThan("user_favorited", afterTimestamp);
        }
        if (lastDocument != null) {
            query = query.startAfter(lastDocument);
        }
        if (limit != null) {
            query = query.limit(limit);
        }
        return query;
    }

    /**
     * Turns a batch of Firestore documents into list items in document order and merges the parsed
     * records into favorites. Documents that parseSnapshot rejects are left out of both.
     */
    public final ArrayList<FavoritesItem> processSnapshots(
            java.util.List<DocumentSnapshot> documents) {

        ArrayList<FavoritesItem> items = new ArrayList<>(documents.size());
        ArrayList<FavoriteRecord> records =
                listPool.acquire();
        if (records == null) {
            records = new ArrayList<>(30);
        }
        records.clear();

        try {
            for (DocumentSnapshot doc : documents) {
                FavoriteRecord record = parseSnapshot(doc);
                if (record != null) {
                    items.add(new FavoritesItem(
                            record.id,
                            record.favorite,
                            record.savedAt
                    ));
                    records.add(record);
                }
            }

            if (!records.isEmpty()) {
                // Finds the newest timestamp in this batch; latestTimestamp is left unchanged when
                // no record has one.
                Timestamp maxTs = null;
                int recordsSize = records.size();
                for (int i = 0; i < recordsSize; i++) {
                    Timestamp ts = records.get(i).savedAt;
                    if (ts != null && (maxTs == null || ts.compareTo(maxTs) > 0)) {
                        maxTs = ts;
                    }
                }
                if (maxTs != null) {
                    latestTimestamp = maxTs;
                }

                insertFavorites(records);
            }
        } finally {
            // The pooled list is recycled even if parsing throws; insertFavorites copies the
            // records it keeps into its own list, so favorites holds no reference to this one.
            clearAndRecycle(records);
        }

        return items;
    }

    /**
     * Returns null when the document cannot be mapped to FavoritesClass or has no user_favorited
     * timestamp. Otherwise it refreshes the favorited user's cached name and thumbnail, builds the
     * record, stores it in the LRU, native and disk tiers, and queues a Base64 copy for the
     * preferences.
     */
    public final FavoriteRecord parseSnapshot(DocumentSnapshot doc) {
        String id = doc.getId();
        FavoritesClass favData = doc.toObject(FavoritesClass.class);
        Timestamp ts = doc.getTimestamp("user_favorited");

        if (favData == null || ts == null) {
            return null;
        }

        String name = doc.getString("user_name");
        String thumb = doc.getString("user_thumb");

        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
            // Thumbnails of 10 characters or fewer are treated as absent.
            thumb = (!TextUtils.isEmpty(thumb) && thumb.length() > 10) ? thumb : null;

            UserData existing = (UserData) userCache.get(id);
            // User data is rewritten only when nothing is cached for this id or the cached entry
            // does not match the new name and thumbnail.
            if (existing == null || !existing.matches(name, thumb)) {
                UserData newUser = new UserData(name, thumb);
                userCache.put(id, newUser);
                cacheUserData(id, newUser);
                saveUserToPrefs(id, newUser);

                if (!suppressWrites.get() && UserData.isValid(newUser)) {
                    scheduleWrite(
                            KeyUtils.concat("user_", id),
                            Base64.encodeToString(
                                    newUser.toBytes(),
                                    Base64.DEFAULT
                            ),
                            "user"
                    );
                }
            }
        }

        FavoriteRecord record = new FavoriteRecord(id, favData, ts, this);

        favoriteCache.put(id, record);
        cacheFavorite(id, record);
        saveFavoriteToPrefs(id, record);

        // The favorite is queued for the preferences on every parse; only suppressWrites stops it.
        if (!suppressWrites.get()) {
            scheduleWrite(
                    KeyUtils.concat("fav_", id),
                    Base64.encodeToString(
                            record.serialized,
                            Base64.DEFAULT
                    ),
                    "favorite"
            );
        }

        return record;
    }

    /**
     * Writes the serialized record under "fav_" plus the id to the disk file, not to the
     * preferences; does nothing when there is no disk cache.
     */
    public final void saveFavoriteToPrefs(String favoriteId, FavoriteRecord record) {
        if (diskStore == null) return;
        try {
            diskStore.write("fav_" + favoriteId, record.serialized);
        } catch (Exception ignored) {
        }
    }

    public final void saveUserToPrefs(String userId, UserData userData) {
        if (diskStore == null || !UserData.isValid(userData)) {
            return;
        }
        try {
            diskStore.write("user_" + userId, userData.toBytes());
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the record in the native tier; skipped while the native tier is off or the record is
     * invalid.
     */
    public final void cacheFavorite(String favoriteId, FavoriteRecord record) {
        if (!nativeEnabled || !FavoriteRecord.isValid(record)) {
            return;
        }
        try {
            cacheFavoriteNative(userId, favoriteId, record.serialized);
        } catch (UnsatisfiedLinkError | SecurityException ignored) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    public final void cacheUserData(String userId, UserData userData) {
        if (!nativeEnabled || !UserData.isValid(userData)) {
            return;
        }
        try {
            cacheUserDataNative(this.userId, userId, userData.toBytes());
        } catch (UnsatisfiedLinkError | SecurityException ignored) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Gathers every cached favorite at startup. It first warms the user cache from the user
     * preferences, then collects the favorites listed by the native store and those held in the
     * favorites preferences, skipping ids in deletedIds. Finally it drops from deletedIds each id
     * no tier still lists and saves the set if it changed. The result comes from a HashMap, so its
     * order is arbitrary.
     */
    public final ArrayList<FavoriteRecord> loadAllFavorites() {
        Map<String, ?> favMap = favoritePrefs.getAll();
        HashMap<String, FavoriteRecord> result = new HashMap<>(
                Math.max(favMap.size(), 32) * 2
        );
        Set<String> skippedDeleted = new HashSet<>();

        Map<String, ?> userMap = userPrefs.getAll();
        for (Map.Entry<String, ?> entry : userMap.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith("user_")) continue;

            // Strips the 5-character "user_" prefix; this local shadows the field only inside the
            // loop.
            String userId = key.substring(5);
            Object cached = userCache.get(userId);
            if (cached != null) continue;

            try {
                Object val = entry.getValue();
                if (val instanceof String) {
                    byte[] data = Base64.decode((String) val, Base64.DEFAULT);
                    UserData user = UserData.fromBytes(data);
                    if (UserData.isValid(user)) {
                        userCache.put(userId, user);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (nativeEnabled) {
            try {
                // Outside the loop userId is the field again, the signed-in user.
                String[] cachedIds = getAllCachedFavoriteIds(userId);
                if (cachedIds != null) {
                    for (String favId : cachedIds) {
                        if (deletedIds.contains(favId)) {
                            skippedDeleted.add(favId);
                        } else {
                            // getFavorite also falls back to the disk and preference tiers, so an
                            // id the native store lists but cannot decode may still be found.
                            FavoriteRecord rec = getFavorite(favId);
                            if (rec != null) {
                                result.put(favId, rec);
                            }
                        }
                    }
                }
            } catch (UnsatisfiedLinkError ignored) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        for (Map.Entry<String, ?> entry : favMap.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith("fav_")) continue;

            String favId = key.substring(4);
            // An id still counts as present when a tier lists it, even though it is skipped.
            if (deletedIds.contains(favId)) skippedDeleted.add(favId);
            // Ids already found through the native store are not decoded again.
            if (result.containsKey(favId) || deletedIds.contains(favId)) continue;

            try {
                Object val = entry.getValue();
                if (val instanceof String) {
                    byte[] data = Base64.decode((String) val, Base64.DEFAULT);
                    FavoriteRecord rec = FavoriteRecord.deserialize(favId, data, this);
                    if (FavoriteRecord.isValid(rec)) {
                        result.put(favId, rec);
                        favoriteCache.put(favId, rec);
                        seenIds.add(favId);
                        cacheFavorite(favId, rec);
                        saveFavoriteToPrefs(favId, rec);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // A deleted id that neither the native list nor the preferences still holds is removed.
        // Example: with deletedIds {a, b} and only a still in the preferences, b is dropped and
        // {a} is saved.
        if (!deletedIds.isEmpty()) {
            java.util.Iterator<String> it = deletedIds.iterator();
            boolean changed = false;
            while (it.hasNext()) {
                if (!skippedDeleted.contains(it.next())) {
                    it.remove();
                    changed = true;
                }
            }

            if (changed) {
                favoritePrefs.edit().putStringSet("deleted_ids", new HashSet<>(deletedIds)).apply();
            }
        }

        return new ArrayList<>(result.values());
    }
}

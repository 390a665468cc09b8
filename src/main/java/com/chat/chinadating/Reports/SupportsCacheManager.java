/*
 * Keeps a per-user cache of support documents read from Firestore, held newest first in memory and
 * copied to an in-memory LRU, a native library, a disk file and SharedPreferences. parseSnapshot
 * writes one document through those layers and queues a preferences write through scheduleSave,
 * which batches writes and delays the flush. addSnapshots parses a batch and hands it to
 * addSupports, which merges it into sortedSupports under the write lock and refreshes pageIndex in
 * blocks of 30 positions. getPage reads 15-entry slices under the read lock, and getSupport and
 * getUserName look entries up through the layers, copying each hit into the faster layers. The
 * nativeAvailable flag is shared by every native call and is cleared by the first call that fails
 * to link.
 */
package com.chat.chinadating.Reports;

import app.listeners.PageCursor;
import app.listeners.SupportRequestHolder;

import app.chat.handlers.LruCache2;

import androidx.collection.LruCache;
import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import storage.UserData;
import keys.KeyUtils;
import pool.ObjectPool;
import queue.PendingQueue;
import io.reactivex.rxjava3.subjects.CompletableSubject;
import util.CacheUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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

final class SupportsCacheManager {

    /**
     * The merge paths in addSupports expect this comparator to leave an incoming batch newest
     * first, because they read incoming.get(0) as the newest entry and the last element as the
     * oldest.
     */
    public static final CachedItemComparator DATE_COMPARATOR = new CachedItemComparator(3);

    /**
     * Number of entries getPage returns from its start offset.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Block width for pageIndex maintenance and for the block number mergeSorted reports: an
     * insertion at position 65 falls in block 65 / 30 = 2, so reindexing restarts at 60. Also the
     * starting capacity of pooled lists.
     */
    private static final int MERGE_YIELD_INTERVAL = 30;
    /**
     * Window, measured from the first queued write since the last flush, during which a second
     * write still waits 200 ms in scheduleSave.
     */
    private static final long BULK_LOAD_MS = 600L;
    /**
     * At this many queued writes scheduleSave drops the delay to DEBOUNCE_FAST, and at
     * FAST_BURST_THRESHOLD it flushes without delay.
     */
    private static final int BURST_THRESHOLD = 3;
    private static final int FAST_BURST_THRESHOLD = 5;
    private static final int DEBOUNCE_FAST = 100;
    private static final int DEBOUNCE_LONG = 200;

    /**
     * LRU_SIZE also sets the starting capacity of sortedSupports.
     */
    private static final int LRU_SIZE = 512;
    private static final int USER_LRU_SIZE = 256;

    public final FirebaseFirestore firestore;
    public final String userId;
    public final WeakReference<Context> contextRef;
    public final ExecutorService ioExecutor;
    public final DiskCache diskCache;

    /**
     * Keyed by support id.
     */
    public final LruCache<String, SupportCacheEntry> supportCache;
    /**
     * Keyed by support id as well: parseSnapshot stores the poster's name and thumb under the
     * support's id, and loadAllCached uses the text after the "user_" prefix.
     */
    public final LruCache<String, UserData> userCache;
    public final SharedPreferences supportPrefs;
    public final SharedPreferences userPrefs;
    /**
     * Set true in the constructor and cleared by the first UnsatisfiedLinkError, or, in most
     * native calls, SecurityException; nothing here sets it back, so later native calls are
     * skipped.
     */
    public volatile boolean nativeAvailable;

    /**
     * Both come from one ReentrantReadWriteLock. addSupports holds the write lock while it changes
     * sortedSupports and calls rebuildIndex or reindexFrom, and getPage holds the read lock while
     * it copies a slice.
     */
    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;

    /**
     * Held in an AtomicReference so rebuildIndex can publish a whole new map in one step, while
     * reindexFrom edits the current map in place.
     */
    public final AtomicReference<ConcurrentHashMap<String, Integer>> pageIndex
            = new AtomicReference<>(new ConcurrentHashMap<>(1000, 0.75f, 4));
    /**
     * Volatile because the full-merge path in addSupports replaces the list rather than editing
     * it.
     */
    public volatile ArrayList<SupportCacheEntry> sortedSupports;
    /**
     * addSupports accepts an id only when adding it here succeeds, so an id is merged into
     * sortedSupports at most once. getSupport and loadAllCached also add ids here, so entries
     * loaded through them are then skipped by addSupports.
     */
    public final Set<String> seenIds = CacheUtils.newConcurrentSet(0.75f, 1000, 4);
    /**
     * Set to sortedSupports.size() after every change in addSupports.
     */
    public final AtomicInteger totalCount = new AtomicInteger(0);
    /**
     * Newest timestamp from the most recent non-empty batch passed to addSnapshots.
     */
    public volatile Timestamp lastSupportDate;
    /**
     * While false, getPage reports that more pages exist even after the in-memory list is used up.
     */
    public final AtomicBoolean fullyLoaded = new AtomicBoolean(false);

    /**
     * cancelTask removes and completes these subjects by task id.
     */
    public final ConcurrentHashMap<Integer, CompletableSubject> pendingTasks = new ConcurrentHashMap<>();

    public volatile PageCursor pendingTask;

    public final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * While true, parseSnapshot queues no preference writes and scheduleSave flushes with no
     * delay.
     */
    public final AtomicBoolean restoring = new AtomicBoolean(false);

    /**
     * Runs the delayed flush tasks. pendingFlush keeps only the latest scheduled one, so each new
     * scheduleSave call cancels the previous flush.
     */
    public final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new WriteSchedulerThreadFactory(3));
    public final AtomicReference<ScheduledFuture<?>> pendingFlush =
            new AtomicReference<>();

    /**
     * Both pools are filled in the constructor, 8 streams of 2048 bytes and 4 lists.
     */
    public final ObjectPool<ByteArrayOutputStream> byteStreamPool = new ObjectPool<>(8);
    public final ObjectPool<ArrayList<SupportCacheEntry>> listPool = new ObjectPool<>(4);

    /**
     * writeCount counts values queued since the last flushPendingWrites, and burstStartMillis
     * records when the first of them arrived. drainedEntries is a single map that each flush
     * clears and refills.
     */
    public final PendingQueue pendingWrites = new PendingQueue();
    public final HashMap<String, String> drainedEntries = new HashMap<>();
    public final AtomicInteger writeCount = new AtomicInteger(0);
    public volatile long burstStartMillis = 0L;

    /**
     * Ids to hide from loadAllCached, stored under "deleted_ids" in supportPrefs and loaded in the
     * constructor.
     */
    public final Set<String> deletedIds = CacheUtils.newConcurrentSet(0.75f, 16, 2);

    static {
        // A load failure is ignored. nativeAvailable still starts true, and the first native call
        // that then throws UnsatisfiedLinkError clears it.
        try {
            System.loadLibrary("supports-native");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sets up locks, caches, preferences and storage, fills the pools and restores deletedIds.
     * Only then does it submit background work that receives this instance, so every field is
     * ready before that work can run.
     */
    public SupportsCacheManager(Context context, FirebaseFirestore firestore, String userId) {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();

        this.userId = userId;
        this.contextRef = new WeakReference<>(context);
        this.firestore = firestore;

        this.supportCache = new LruCache<>(LRU_SIZE);
        this.userCache = new LruCache<>(USER_LRU_SIZE);

        this.sortedSupports = new ArrayList<>(LRU_SIZE);

        this.supportPrefs = CacheUtils.getPrefs("support_cache_", userId, context, 0);
        this.userPrefs = CacheUtils.getPrefs("user_cache_supports_", userId, context, 0);

        // Two threads for background cache work and for direct writes when the pending queue
        // refuses a value.
        this.ioExecutor = Executors.newFixedThreadPool(2);
        this.nativeAvailable = true;

        // If the subdirectory cannot be created the file goes into the cache directory itself. Any
        // exception leaves diskCache null, and every disk method checks for null before use.
        DiskCache disk = null;
        try {
            File dir = new File(context.getCacheDir(), "supports_mmap");
            if (!dir.exists() && !dir.mkdirs()) {
                dir = context.getCacheDir();
            }
            disk = new DiskCache(new File(dir, "supports_" + userId + ".bin").getPath());
        } catch (Exception ignored) {
        }
        this.diskCache = disk;

        try {
            for (int i = 0; i < 8; i++) {
                byteStreamPool.release(new ByteArrayOutputStream(2048));
            }
            for (int i = 0; i < 4; i++) {
                listPool.release(new ArrayList<>(MERGE_YIELD_INTERVAL));
            }
        } catch (Exception ignored) {
        }

        // Restores the ids that loadAllCached must hide; failures leave the set empty.
        try {
            deletedIds.addAll(supportPrefs.getStringSet("deleted_ids", Collections.emptySet()));
        } catch (Exception ignored) {
        }

        ioExecutor.submit(new CacheTask(this, 1));
    }

    /**
     * Rebuilds the caches from storage and returns every support found, in HashMap order rather
     * than by date. Users come from preferences first, then supports from native storage, then
     * supports from preferences that were not already found; deletedIds is pruned at the end.
     */
    public final ArrayList<SupportCacheEntry> loadAllCached(){
        Map<String, ?> supportEntries = supportPrefs.getAll();
        Map<String, ?> userEntries = userPrefs.getAll();
        // Sized at twice the preference count, with a floor of 32, to limit rehashing.
        HashMap<String, SupportCacheEntry> loaded =
                new HashMap<>(Math.max(supportEntries.size(), 32) * 2);
        HashSet<String> deletedPresent = new HashSet<>();

        for (Map.Entry<String, ?> e : userEntries.entrySet()) {
            // "user_" is five characters long, so substring(5) yields the id; users already in
            // memory are not decoded again.
            if (!e.getKey().startsWith("user_")) continue;
            String uid = e.getKey().substring(5);
            if (userCache.get(uid) != null) continue;
            try {
                Object val = e.getValue();
                if (val instanceof String) {
                    UserData ud = UserData.fromBytes(Base64.decode((String) val, Base64.DEFAULT));
                    if (UserData.isValid(ud)) {
                        userCache.put(uid, ud);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Native ids are read first, so a native copy of a support takes priority over the
        // preference copy of the same id.
        if(nativeAvailable){
            try{
                String[] cachedIds = getAllCachedSupportIds(userId);
                if (cachedIds != null) {
                    for (String sid : cachedIds) {
                        // A deleted id is not loaded, but it is recorded as still stored so the
                        // pruning below keeps it.
                        if (deletedIds.contains(sid)) {
                            deletedPresent.add(sid);
                            continue;
                        }
                        SupportCacheEntry entry = getSupport(sid);
                        if (entry != null) {
                            loaded.put(sid, entry);
                        }
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                nativeAvailable = false;
            } catch (Exception ignored) {
            }
        }

        for (Map.Entry<String, ?> e : supportEntries.entrySet()) {
            // "sup_" is four characters long, so substring(4) yields the id.
            if (!e.getKey().startsWith("sup_")) continue;
            String id = e.getKey().substring(4);
            if (loaded.containsKey(id)) continue;
            if (deletedIds.contains(id)) {
                deletedPresent.add(id);
                continue;
            }
            try {
                Object val = e.getValue();
                if (val instanceof String) {
                    SupportCacheEntry entry = SupportCacheEntry.fromBytes(
                            id, Base64.decode((String) val, Base64.DEFAULT), this);
                    // A valid entry from preferences is copied into memory, native storage and the
                    // disk file, so later lookups find it in a faster layer.
                    if (SupportCacheEntry.isValid(entry)) {
                        loaded.put(id, entry);
                        supportCache.put(id, entry);
                        seenIds.add(id);
                        cacheSupport(id, entry);
                        saveSupportToDisk(id, entry);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Drops deleted ids that no longer exist in any store, because nothing remains to hide.
        // With deletedIds {a, b} and only a stored, b is removed and {a} is saved; preferences are
        // written only when something changed.
        if (!deletedIds.isEmpty()) {
            boolean dirty = false;
            Iterator<String> it = deletedIds.iterator();
            while (it.hasNext()) {
                if (!deletedPresent.contains(it.next())) {
                    it.remove();
                    dirty = true;
                }
            }
            if (dirty) {
                supportPrefs.edit().putStringSet("deleted_ids", new HashSet<>(deletedIds)).apply();
            }
        }

        ArrayList<SupportCacheEntry> result = new ArrayList<>(loaded.values());
        return result;
    }

    /**
     * Drains the queue into the shared map, so a later value for a key replaces an earlier one and
     * only the last value per key remains. Resets writeCount so the next scheduleSave starts a new
     * burst, and starts follow-up work only when something was drained.
     */
    public final void flushPendingWrites() {
        HashMap<String, String> toWrite = this.drainedEntries;
        toWrite.clear();
        KeyValue kv;
        while ((kv = pendingWrites.poll()) != null) {
            toWrite.put(kv.key, kv.value);
        }
        writeCount.set(0);

        if (!toWrite.isEmpty()) {
            com.bumptech.glide.d_2.z(new CacheTask(this, 0));
        }
    }

    /**
     * An unknown id does nothing; a known one is removed before its subject completes, so the
     * subject completes only once.
     */
    public final void cancelTask(int taskId) {
        CompletableSubject t = pendingTasks.remove(taskId);
        if (t != null) {
            t.onComplete();
        }
    }

    /**
     * Builds a query ordered newest first on support_date. afterDate keeps only documents strictly
     * newer than that date, afterDoc resumes after a cursor document, and limit caps the count; a
     * null argument leaves its clause out.
     */
    public final Query buildQuery(Integer limit, Timestamp afterDate, Object afterDoc) {
        Query q = firestore.collection("supports")
                .orderBy("support_date", Query.Direction.DESCENDING);
        if (afterDate != null) {
            q = q.whereGreaterThan("support_date", afterDate);
        }
        if (afterDoc != null) {
            q = q.startAfter(afterDoc);
        }
        if (limit != null) {
            q = q.limit(limit);
        }
        return q;
    }

    /**
     * Returns null when the document cannot be mapped to SupportClass or has no support_date
     * timestamp. Otherwise it always writes the entry to memory, native storage and the disk file,
     * but does not add it to sortedSupports.
     */
    public final SupportCacheEntry parseSnapshot(DocumentSnapshot doc) {
        String supportId = doc.getId();
        SupportClass sc = doc.toObject(SupportClass.class);
        Timestamp ts = doc.getTimestamp("support_date");
        if (sc == null || ts == null) {
            return null;
        }

        String userName = doc.getString("user_name");
        String userThumb = doc.getString("user_thumb");
        // User data is refreshed only when both the id and user_name are non-empty.
        if (!TextUtils.isEmpty(supportId) && !TextUtils.isEmpty(userName)) {
            // A thumb of 10 characters or fewer, such as "" or "none", is stored as absent.
            if (userThumb == null || userThumb.length() <= 10) {
                userThumb = null;
            }
            UserData existing = userCache.get(supportId);
            // Stores and writes user data only when it is new or differs from the cached copy, so
            // unchanged names cost no writes.
            if (existing == null || !existing.matches(userName, userThumb)) {
                UserData ud = new UserData(userName, userThumb);
                userCache.put(supportId, ud);
                cacheUserData(supportId, ud);
                saveUserToDisk(supportId, ud);
                // During a restore the data came from storage, so it is not queued for writing
                // back to preferences.
                if (!restoring.get()) {
                    if (UserData.isValid(ud)) {
                        byte[] serialized = ud.toBytes();
                        scheduleSave(KeyUtils.concat("user_", supportId),
                                Base64.encodeToString(serialized, Base64.DEFAULT), "user");
                    }
                }
            }
        }

        SupportCacheEntry entry = new SupportCacheEntry(supportId, sc, ts, this);
        supportCache.put(supportId, entry);
        cacheSupport(supportId, entry);
        saveSupportToDisk(supportId, entry);
        if (!restoring.get()) {
            scheduleSave(KeyUtils.concat("sup_", supportId),
                    Base64.encodeToString(entry.serialized, Base64.DEFAULT), "support");
        }
        return entry;
    }

    /**
     * Parses a batch and merges the parsed entries into the sorted list. The returned holders
     * include every parsed entry, even ones that addSupports then skips as already seen.
     */
    public final ArrayList<SupportRequestHolder> addSnapshots(List<DocumentSnapshot> snapshots) {
        ArrayList<SupportRequestHolder> holders = new ArrayList<>(snapshots.size());
        // The pool can be empty, so a fresh list is created on a miss.
        ArrayList<SupportCacheEntry> parsed = listPool.acquire();
        if (parsed == null) parsed = new ArrayList<>(MERGE_YIELD_INTERVAL);
        parsed.clear();
        try {
            for (DocumentSnapshot doc : snapshots) {
                SupportCacheEntry entry = parseSnapshot(doc);
                if (entry != null) {
                    holders.add(new SupportRequestHolder(entry.supportId, entry.support, entry.timestamp));
                    parsed.add(entry);
                }
            }
            if (!parsed.isEmpty()) {
                int size = parsed.size();
                // Finds the newest timestamp in the batch; lastSupportDate is left unchanged when
                // nothing parsed.
                Timestamp newest = null;
                for (int i = 0; i < size; i++) {
                    Timestamp ts = parsed.get(i).timestamp;
                    if (ts != null && (newest == null || ts.compareTo(newest) > 0)) {
                        newest = ts;
                    }
                }
                if (newest != null) {
                    lastSupportDate = newest;
                }
                // addSupports copies what it keeps into its own pooled list, so this list can be
                // cleared and returned to the pool in the finally block.
                addSupports(parsed);
            }
        } finally {
            recycleList(parsed);
        }
        return holders;
    }

    // Looks in memory, then native storage, then the mapped file, then preferences.
    public final SupportCacheEntry getSupport(String supportId) {
        // An entry that fails to decode or is invalid counts as a miss at every layer. A hit is
        // copied into each faster layer above the one it came from.
        if (TextUtils.isEmpty(supportId)) {
            return null;
        }

        SupportCacheEntry entry = supportCache.get(supportId);
        if (entry != null) return entry;

        // UnsatisfiedLinkError or SecurityException turns native lookups off for later calls;
        // other exceptions are only a miss.
        if (nativeAvailable) {
            try {
                byte[] data = getSupportNative(userId, supportId);
                if (data != null && data.length > 0) {
                    entry = SupportCacheEntry.fromBytes(supportId, data, this);
                    if (!SupportCacheEntry.isValid(entry)) {
                        entry = null;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeAvailable = false;
            } catch (Exception ignored) {
            }
        }
        if (entry != null) {
            supportCache.put(supportId, entry);
            seenIds.add(supportId);
            return entry;
        }

        if (diskCache != null) {
            try {
                byte[] data = diskCache.read("sup_" + supportId);
                if (data != null && data.length > 0) {
                    entry = SupportCacheEntry.fromBytes(supportId, data, this);
                    if (!SupportCacheEntry.isValid(entry)) {
                        entry = null;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (entry != null) {
            supportCache.put(supportId, entry);
            seenIds.add(supportId);
            // A disk hit goes to memory and native storage but is not written back to disk.
            cacheSupport(supportId, entry);
            return entry;
        }

        try {
            String encoded = supportPrefs.getString("sup_" + supportId, null);
            if (encoded != null) {
                entry = SupportCacheEntry.fromBytes(supportId, Base64.decode(encoded, Base64.DEFAULT), this);
                if (!SupportCacheEntry.isValid(entry)) {
                    entry = null;
                }
            }
        } catch (Exception ignored) {
        }
        if (entry != null) {
            supportCache.put(supportId, entry);
            seenIds.add(supportId);
            cacheSupport(supportId, entry);
            // A preference hit is written back to all three faster layers.
            saveSupportToDisk(supportId, entry);
            return entry;
        }

        return null;
    }

    /**
     * Looks up user data with the same order as getSupport: memory, native, disk file, then
     * preferences, promoting each hit into the faster layers. Returns the name, or null for an
     * empty id or a miss in every layer.
     */
    public final String getUserName(String supportId) {
        UserData ud = null;
        if (!TextUtils.isEmpty(supportId)) {
            ud = userCache.get(supportId);
            if (ud == null) {
                if (nativeAvailable) {
                    try {
                        byte[] data = getUserDataNative(userId, supportId);
                        if (data != null && data.length > 0) {
                            ud = UserData.fromBytes(data);
                            if (!UserData.isValid(ud)) {
                                ud = null;
                            }
                        }
                    } catch (UnsatisfiedLinkError | SecurityException e) {
                        nativeAvailable = false;
                    } catch (Exception ignored) {
                    }
                }
                if (ud != null) {
                    userCache.put(supportId, ud);
                } else {
                    if (diskCache != null) {
                        try {
                            byte[] data = diskCache.read("user_" + supportId);
                            if (data != null && data.length > 0) {
                                ud = UserData.fromBytes(data);
                                if (!UserData.isValid(ud)) {
                                    ud = null;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (ud != null) {
                        userCache.put(supportId, ud);
                        cacheUserData(supportId, ud);
                    } else {
                        try {
                            String encoded = userPrefs.getString("user_" + supportId, null);
                            if (encoded != null) {
                                ud = UserData.fromBytes(Base64.decode(encoded, Base64.DEFAULT));
                                if (!UserData.isValid(ud)) {
                                    ud = null;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        if (ud != null) {
                            userCache.put(supportId, ud);
                            cacheUserData(supportId, ud);
                            saveUserToDisk(supportId, ud);
                        }
                    }
                }
            }
        }
        return ud != null ? ud.name : null;
    }

    /**
     * Stores the serialized entry under "sup_" plus the id; write failures are ignored, and
     * getSupport falls back to preferences.
     */
    public final void saveSupportToDisk(String supportId, SupportCacheEntry entry) {
        if (diskCache == null) return;
        try {
            diskCache.write("sup_" + supportId, entry.serialized);
        } catch (Exception ignored) {
        }
    }

    public final void saveUserToDisk(String supportId, UserData ud) {
        // Invalid user data is not written, matching the validity check applied when it is read
        // back.
        if (diskCache == null || !UserData.isValid(ud)) return;
        try {
            byte[] data = ud.toBytes();
            diskCache.write("user_" + supportId, data);
        } catch (Exception ignored) {
        }
    }

    public final void cacheSupport(String supportId, SupportCacheEntry entry) {
        // Only valid entries reach native storage. A link or security failure disables every later
        // native call.
        if (nativeAvailable && SupportCacheEntry.isValid(entry)) {
            try {
                cacheSupportNative(userId, supportId, entry.serialized);
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeAvailable = false;
            } catch (Exception ignored) {
            }
        }
    }

    public final void cacheUserData(String supportId, UserData ud) {
        if (nativeAvailable && UserData.isValid(ud)) {
            try {
                byte[] data = ud.toBytes();
                cacheUserDataNative(userId, supportId, data);
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeAvailable = false;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Implemented by the "supports-native" library. If it did not load, calling these throws
     * UnsatisfiedLinkError, which every caller catches.
     */
    private native byte[] getSupportNative(String userId, String supportId);

    private native void cacheSupportNative(String userId, String supportId, byte[] data);

    private native byte[] getUserDataNative(String userId, String supportId);

    private native void cacheUserDataNative(String userId, String supportId, byte[] data);

    private native String[] getAllCachedSupportIds(String userId);

    /**
     * Rebuilds the index from position 0 into a new map and publishes it with one set, so a reader
     * of pageIndex sees either the old map or the finished new one. Called from addSupports while
     * the write lock is held.
     */
    public final void rebuildIndex() {
        int size = sortedSupports.size();
        int cap = KeyUtils.scaledCapacity(size, 4, 3, 2);
        ConcurrentHashMap<String, Integer> next =
                new ConcurrentHashMap<>(cap, 0.75f, 4);
        int i = 0;
        // Only the value returned by indexEntry moves i forward.
        while (i < size) {
            i = CacheUtils.indexEntry(i, MERGE_YIELD_INTERVAL, next,
                    sortedSupports.get(i).supportId, i, 1);
        }
        pageIndex.set(next);
    }

    /**
     * fromPage is a block number: fromPage 2 restarts at position 60. Positions before the block
     * are left as they were, and the current map is edited in place.
     */
    public final void reindexFrom(int fromPage) {
        ConcurrentHashMap<String, Integer> index = pageIndex.get();
        int size = sortedSupports.size();
        int i = fromPage * MERGE_YIELD_INTERVAL;
        while (i < size) {
            i = CacheUtils.indexEntry(i, MERGE_YIELD_INTERVAL, index,
                    sortedSupports.get(i).supportId, i, 1);
        }
    }

    /**
     * Merges two newest-first lists into result and returns the lowest block that received an
     * incoming entry, or 0 when none did. The caller treats 0 as a reason to rebuild the whole
     * index. Incoming entries must be non-null; addSupports filters them.
     */
    public static int mergeSorted(ArrayList<SupportCacheEntry> existing, int existingSize,
                                  ArrayList<SupportCacheEntry> incoming, int incomingSize,
                                  ArrayList<SupportCacheEntry> result) {
        int i = 0, j = 0, minIndex = Integer.MAX_VALUE;
        while (i < existingSize && j < incomingSize) {
            SupportCacheEntry e = existing.get(i);
            SupportCacheEntry in = incoming.get(j);
            // On equal timestamps the existing entry goes first. An existing entry that is null or
            // has no timestamp yields to the incoming one, and an incoming entry with no timestamp
            // yields to existing ones.
            boolean takeExisting = e != null && e.timestamp != null
                    && (in.timestamp == null
                    || e.timestamp.compareTo(in.timestamp) >= 0);
            if (takeExisting) {
                result.add(e);
                i++;
            } else {
                // Once the block reaches 0 it cannot go lower, so the check is skipped. Example:
                // if 70 existing entries are newer than every incoming one, the first incoming
                // entry lands at index 70, block 2.
                if (minIndex > 0) {
                    int idx = result.size();
                    if (idx / MERGE_YIELD_INTERVAL < minIndex) {
                        minIndex = idx / MERGE_YIELD_INTERVAL;
                    }
                }
                result.add(in);
                j++;
            }
        }
        while (i < existingSize) {
            result.add(existing.get(i++));
        }
        while (j < incomingSize) {
            if (minIndex > 0) {
                int idx = result.size();
                if (idx / MERGE_YIELD_INTERVAL < minIndex) {
                    minIndex = idx / MERGE_YIELD_INTERVAL;
                }
            }
            result.add(incoming.get(j++));
        }
        return minIndex == Integer.MAX_VALUE ? 0 : minIndex;
    }

    /**
     * Merges new entries into sortedSupports, keeping newest first. Null entries, entries with
     * empty ids and ids already in seenIds are dropped, including repeats within the same batch.
     */
    public final void addSupports(ArrayList<SupportCacheEntry> entries) {
        if (entries.isEmpty()) return;

        ArrayList<SupportCacheEntry> incoming = listPool.acquire();
        if (incoming == null) incoming = new ArrayList<>(MERGE_YIELD_INTERVAL);
        incoming.clear();
        for (SupportCacheEntry e : entries) {
            if (e != null && !TextUtils.isEmpty(e.supportId) && seenIds.add(e.supportId)) {
                incoming.add(e);
            }
        }

        if (incoming.isEmpty()) {
            recycleList(incoming);
            return;
        }

        int incomingSize = incoming.size();
        if (incomingSize > 1) {
            Collections.sort(incoming, DATE_COMPARATOR);
        }

        // Under the write lock one path is chosen: a binary-search insert for a single entry, a
        // plain add into an empty list, an append, a prepend, or a full merge into a new list.
        writeLock.lock();
        try {
            int existingSize = sortedSupports.size();

            if (incomingSize == 1) {
                SupportCacheEntry item = incoming.get(0);
                ArrayList<SupportCacheEntry> list = sortedSupports;
                int lo = 0, hi = list.size();
                // Finds the first position whose entry is older than the item, or has no
                // timestamp, so the item goes after entries with the same or newer time. For times
                // [10, 8, 8, 5] and item 8, lo ends at 3. An item with no timestamp goes after
                // every timestamped entry.
                while (lo < hi) {
                    int mid = (lo + hi) >>> 1;
                    SupportCacheEntry e = list.get(mid);
                    if (e == null || e.timestamp == null
                            || (item.timestamp != null && e.timestamp.compareTo(item.timestamp) < 0)) {
                        hi = mid;
                    } else {
                        lo = mid + 1;
                    }
                }
                sortedSupports.add(lo, incoming.get(0));
                totalCount.set(sortedSupports.size());
                // Only positions from lo onward shifted, so reindexing starts at lo's block: lo 65
                // restarts at 60.
                reindexFrom(lo / MERGE_YIELD_INTERVAL);
            } else if (existingSize == 0) {
                sortedSupports.addAll(incoming);
                totalCount.set(sortedSupports.size());
                reindexFrom(existingSize / MERGE_YIELD_INTERVAL);
            } else {
                // After sorting, incoming.get(0) is the newest incoming entry. If it is no newer
                // than the current oldest entry, the batch goes at the end: current oldest 5 and
                // incoming [4, 2] appends.
                SupportCacheEntry incLast = incoming.get(0);
                SupportCacheEntry curLast = sortedSupports.get(existingSize - 1);
                boolean append = incLast.timestamp == null || (curLast.timestamp != null
                        && incLast.timestamp.compareTo(curLast.timestamp) <= 0);
                if (append) {
                    sortedSupports.addAll(incoming);
                    totalCount.set(sortedSupports.size());
                    reindexFrom(existingSize / MERGE_YIELD_INTERVAL);
                } else {
                    // The last incoming entry is the oldest. If it is strictly newer than the
                    // current newest entry, the whole batch goes first, and every position shifts,
                    // so the index is rebuilt.
                    SupportCacheEntry incHead = incoming.get(incoming.size() - 1);
                    SupportCacheEntry curFirst = sortedSupports.get(0);
                    boolean prepend = curFirst.timestamp == null || (incHead.timestamp != null
                            && incHead.timestamp.compareTo(curFirst.timestamp) > 0);
                    if (prepend) {
                        sortedSupports.addAll(0, incoming);
                        totalCount.set(sortedSupports.size());
                        rebuildIndex();
                    } else {
                        ArrayList<SupportCacheEntry> merged = new ArrayList<>(existingSize + incomingSize);
                        int minIndex = mergeSorted(sortedSupports, existingSize, incoming, incomingSize, merged);
                        // The new list replaces the field while the write lock is held, so getPage
                        // never reads a half-merged list.
                        sortedSupports = merged;
                        totalCount.set(sortedSupports.size());
                        if (minIndex == 0) {
                            rebuildIndex();
                        } else {
                            reindexFrom(minIndex);
                        }
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }

        // The pooled list is returned only after the lock is released and the list is no longer
        // needed.
        recycleList(incoming);
    }

    /**
     * desiredRequest is an entry offset, not a page number. For 40 entries and offset 30 it
     * returns entries 30 to 39, with hasMore true only while fullyLoaded is false. An offset past
     * the end gives an empty list.
     */
    public final PageResult getPage(int desiredRequest) {
        readLock.lock();
        try {
            int start = Math.min(desiredRequest, sortedSupports.size());
            int end = Math.min(start + PAGE_SIZE, sortedSupports.size());

            ArrayList<SupportRequestHolder> result = new ArrayList<>(end - start);

            for (int j = start; j < end; j++) {
                SupportCacheEntry e = sortedSupports.get(j);
                if (e != null) {
                    result.add(new SupportRequestHolder(e.supportId, e.support, e.timestamp));
                }
            }

            boolean hasMore = end < sortedSupports.size() || !fullyLoaded.get();
            int actualTotal = Math.max(totalCount.get(), sortedSupports.size());
            return new PageResult(result, hasMore);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Cleared before release so a pooled list never carries old entries; a release failure just
     * lets the list go.
     */
    public final void recycleList(ArrayList<SupportCacheEntry> list) {
        list.clear();
        try {
            listPool.release(list);
        } catch (Exception ignored) {
        }
    }

    // Queues the value and debounces the batched flush; falls back to a direct write when the queue refuses it.
    public final void scheduleSave(String key, String val, String type) {
        // A refused value is written on its own by the IO executor. If that executor is shut down
        // the value is not written.
        boolean queued = pendingWrites.offer(new KeyValue(key, val));
        if (!queued) {
            if (!ioExecutor.isShutdown()) {
                ioExecutor.execute(new SaveValueTask(this, key, val, type, 0));
            }
            return;
        }
        // Counts values queued since the last flushPendingWrites, which resets the count. The
        // first one marks when the burst began.
        int count = writeCount.incrementAndGet();
        long now = System.currentTimeMillis();
        if (count == 1) {
            burstStartMillis = now;
        }

        // Delays: restoring or 5 or more queued → 0 ms; 3 to 4 → 100 ms; 1 → 400 ms; 2 within 600
        // ms of the burst start → 200 ms; 2 after that → 0 ms.
        long debounce;
        if (restoring.get() || count >= FAST_BURST_THRESHOLD) {
            debounce = 0L;
        } else if (count >= BURST_THRESHOLD) {
            debounce = DEBOUNCE_FAST;
        } else if (count <= 1 || now - burstStartMillis <= BULK_LOAD_MS) {
            debounce = count == 2 ? DEBOUNCE_LONG : 400L;
        } else {
            debounce = 0L;
        }

        // Each call replaces and cancels the previous flush without interrupting one already
        // running, so a steady stream of writes keeps moving the flush later until the fifth write
        // triggers an immediate one.
        if (!scheduler.isShutdown()) {
            ScheduledFuture<?> f =
                    scheduler.schedule(new CacheTask(this, 2), debounce, TimeUnit.MILLISECONDS);
            ScheduledFuture<?> old = pendingFlush.getAndSet(f);
            if (old != null) {
                old.cancel(false);
            }
        }
    }
}

/*
 * Caches the signed-in user's incoming likes and the liking users' names and images across four
 * tiers. The tiers are in-memory LRU caches, a native library store, a DiskCache file and per-user
 * SharedPreferences holding Base64 strings. Firestore documents from buildQuery pass through
 * processSnapshots and parseSnapshot, which write every tier and queue preference writes through
 * scheduleWrite. addLikes then merges the new entries into the newest-first likes list under the
 * write lock and refreshes the key-to-index map page by page. getLike and getUserData fall through
 * the tiers and copy each hit into the faster ones. The first native UnsatisfiedLinkError clears
 * nativeEnabled, and from then on the native tier is skipped.
 */
package com.chat.chinadating.Likes;

import androidx.collection.LruCache;

import com.google.firebase.Timestamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import app.likes.LikesResult;

import io.reactivex.rxjava3.subjects.CompletableSubject;

import callbacks.CacheListener;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import util.CacheUtils;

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

import keys.KeyUtils;

import queue.PendingQueue;

import pool.ObjectPool;

import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import storage.UserData;

final class LikesCacheManager {
    /**
     * Granularity of the index map refresh: reindexFrom(p) starts at element p * 30, so page 2
     * starts at element 60. It is also the capacity of the pooled lists.
     */
    private static final int PAGE_SIZE = 30;
    private static final int POOL_SIZE = 8;
    /**
     * Used only as an initial capacity for cachedMap and seenIds, not as a limit on the number of
     * cached likes.
     */
    private static final int MAX_LIKES_SIZE = 1000;
    /**
     * Read by scheduleWrite: three or four queued writes flush after 100 ms, and five or more
     * flush at once.
     */
    private static final int COALESCE_THRESHOLD = 3;
    private static final int FLUSH_THRESHOLD = 5;
    private static final long COALESCE_WINDOW_MS = 600;
    private static final long MIN_COALESCE_DELAY_MS = 100;
    private static final long MAX_COALESCE_DELAY_MS = 400;
    /**
     * The two PREFS_ prefixes plus the uid name the per-user preference files. MMAP_PREFIX and
     * MMAP_USER_PREFIX start the entry keys, such as "like_<id>" and "user_<uid>", in those files
     * and in the DiskCache store.
     */
    private static final String PREFS_LIKES_PREFIX = "likes_cache_";
    private static final String PREFS_USER_PREFIX = "like_user_cache_";
    private static final String MMAP_PREFIX = "like_";
    private static final String MMAP_USER_PREFIX = "user_";
    public final SharedPreferences likePrefs;
    public final SharedPreferences userPrefs;
    public final ExecutorService executor;
    /**
     * Starts true and is only ever set to false, on UnsatisfiedLinkError or SecurityException from
     * a native call, so a missing library costs at most one failed call per path.
     */
    public volatile boolean nativeEnabled = true;
    public final WeakReference<Context> contextRef;
    public final FirebaseFirestore firestore;
    public final String userId;
    /**
     * Raw LruCaches: likeCache maps a like id to a CacheEntry, and userCache maps a user id to
     * UserData.
     */
    public final LruCache likeCache;
    public final LruCache userCache;
    /**
     * Volatile because the interleaved merge path of addLikes replaces the whole list. Readers
     * such as getPage hold readLock, and all writers hold writeLock.
     */
    public volatile ArrayList<CacheEntry> likes;
    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;
    public final AtomicInteger listSize;
    public final AtomicBoolean complete;
    /**
     * Maps like keys to list positions. rebuildIndex swaps in a new map through this reference,
     * while reindexFrom edits the current map in place.
     */
    public final AtomicReference<ConcurrentHashMap<String, Integer>> cachedMap;
    /**
     * Subjects keyed by task number. cancelTask removes a subject before completing it.
     */
    public final ConcurrentHashMap<Integer, CompletableSubject> pendingTasks;
    public final CountDownLatch loadedLatch;
    /**
     * Ids already placed in likes or loaded from a lower tier. addLikes drops any entry whose id
     * is already here.
     */
    public final Set<String> seenIds;
    public final AtomicBoolean refreshing;
    /**
     * The newest likes_on value from the last processed batch, suitable as the lower bound that
     * buildQuery turns into whereGreaterThan.
     */
    public volatile Timestamp latestTimestamp;
    public volatile CacheListener registry;
    public final ScheduledExecutorService scheduler;
    /**
     * Holds only the most recently scheduled flush, so each scheduleWrite call can cancel the one
     * it replaces.
     */
    public final AtomicReference<ScheduledFuture<?>> pendingFuture;
    public final ObjectPool<ByteArrayOutputStream> byteStreamPool;
    public final ObjectPool<ArrayList<CacheEntry>> listPool;
    /**
     * addLikes sorts each batch with this comparator, and the insert, append, prepend and merge
     * paths then assume the newest-first order described there.
     */
    public static final LikeTimeComparator likeComparator = new LikeTimeComparator();
    /**
     * pendingWrites queues preference writes as KeyValue pairs. flushPending drains it into
     * pendingCache. writeCount and lastWriteTime time the coalescing in scheduleWrite.
     */
    public final PendingQueue pendingWrites;
    public final HashMap<String, String> pendingCache;
    public final AtomicInteger writeCount;
    public volatile long lastWriteTime;
    public final DiskCache mmapStore;
    /**
     * Tombstoned like ids, restored from the "deleted_ids" preference string set and skipped by
     * loadAll.
     */
    public final Set<String> deletedIds;
    
    static {
        // A load failure is swallowed so the class still initializes. Each native method then
        // throws UnsatisfiedLinkError, which the callers catch to clear nativeEnabled.
        try { System.loadLibrary("likes-native"); } catch (Throwable ignored) {}
    }
    
    /**
     * Every native call is scoped by the owner's userId. Payloads are CacheEntry.bytes or
     * UserData.toBytes output.
     */
    private native byte[] getLikeNative(String owner, String likeId);
    private native void cacheLikeNative(String owner, String likeId, byte[] d);
    private native String[] getAllCachedLikeIds(String owner);
    private native void cacheUserDataNative(String owner, String uid, byte[] d);
    private native byte[] getUserDataNative(String owner, String uid);
    
    /**
     * All fields are set before the startup LikesCacheTask is submitted on the last line, so the
     * task never sees an unset final field. The Context is held only weakly.
     */
    public LikesCacheManager(Context context, FirebaseFirestore db, String uid) {
        ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
        this.readLock = rwLock.readLock();
        this.writeLock = rwLock.writeLock();
        this.listSize = new AtomicInteger(0);
        this.complete = new AtomicBoolean(false);
        // Initial capacity 1000, load factor 0.75, concurrency level 4.
        this.cachedMap = new AtomicReference<>(new ConcurrentHashMap<>(MAX_LIKES_SIZE, 0.75f, 4));
        this.pendingTasks = new ConcurrentHashMap<>();
        this.loadedLatch = new CountDownLatch(1);
        this.seenIds = CacheUtils.newConcurrentSet(0.75f, MAX_LIKES_SIZE, 4);
        this.refreshing = new AtomicBoolean(false);
        // A single scheduler thread means delayed flush tasks never run concurrently with each
        // other.
        this.scheduler = Executors.newSingleThreadScheduledExecutor(new WriteThreadFactory());
        this.pendingFuture = new AtomicReference<>();
        this.byteStreamPool = new ObjectPool<>(POOL_SIZE);
        this.listPool = new ObjectPool<>(4);
        this.pendingWrites = new PendingQueue();
        this.pendingCache = new HashMap<>();
        this.writeCount = new AtomicInteger(0);
        this.lastWriteTime = 0;
        this.deletedIds = CacheUtils.newConcurrentSet(0.75f, 16, 2);
        
        this.userId = uid;
        this.contextRef = new WeakReference<>(context);
        this.firestore = db;
        this.likeCache = new LruCache(512);
        this.userCache = new LruCache(256);
        this.likes = new ArrayList<>(512);
        
        this.likePrefs = CacheUtils.getPrefs(PREFS_LIKES_PREFIX, uid, context, Context.MODE_PRIVATE);
        this.userPrefs = CacheUtils.getPrefs(PREFS_USER_PREFIX, uid, context, Context.MODE_PRIVATE);
        // Two worker threads, shared by the startup task and by the direct preference writes from
        // scheduleWrite.
        this.executor = Executors.newFixedThreadPool(2);
        
        DiskCache store;
        try {
            File cacheDir = new File(context.getCacheDir(), "likes_mmap");
            // If the "likes_mmap" subdirectory is missing and cannot be created, the file goes
            // directly in the cache directory.
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                cacheDir = context.getCacheDir();
            }
            File mmapFile = new File(cacheDir, "likes_" + uid + ".bin");
            store = new DiskCache(mmapFile.getPath());
        } catch (Exception e) {
            store = null;
        }
        this.mmapStore = store;
        
        // Pre-fills the pools with 8 byte streams of 2048 bytes and 4 lists of capacity 30, so the
        // first batches do not allocate.
        try {
            for (int i = 0; i < POOL_SIZE; i++) {
                byteStreamPool.release(new ByteArrayOutputStream(2048));
            }
            for (int i = 0; i < 4; i++) {
                listPool.release(new ArrayList<CacheEntry>(PAGE_SIZE));
            }
        } catch (Exception ignored) {}
        
        try {
            // A read failure leaves the tombstone set empty instead of failing construction.
            deletedIds.addAll(likePrefs.getStringSet("deleted_ids", Collections.<String>emptySet()));
        } catch (Exception ignored) {}
        
        executor.submit(new LikesCacheTask(this, 1));
    }
    
    /**
     * Returns the union of likes found in the native store and in likePrefs, minus tombstoned ids,
     * in no particular order because it comes from a HashMap. It warms userCache from userPrefs
     * first. For each native id it calls getLike, which may fall through to disk or preferences.
     * Preference-only entries are then written into memory, native and disk. Finally, tombstones
     * with no stored copy left are pruned.
     */
    public final ArrayList<CacheEntry> loadAll() {
        Map<String, ?> likePrefsMap = likePrefs.getAll();
        // Sized at twice the preference count, and never below 64.
        HashMap<String, CacheEntry> result = new HashMap<>(Math.max(likePrefsMap.size(), 32) * 2);
        // Collects every stored id, including tombstoned ones, so the pruning step keeps a
        // tombstone while a stored copy still exists.
        HashSet<String> storedIds = new HashSet<>();
        
        Map<String, ?> userPrefsMap = userPrefs.getAll();
        for (Map.Entry<String, ?> entry : userPrefsMap.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(MMAP_USER_PREFIX)) continue;
            
            String uid = key.substring(MMAP_USER_PREFIX.length());
            // An id already in memory keeps its in-memory value, and the preference copy is not
            // decoded.
            UserData cached = (UserData) userCache.get(uid);
            if (cached == null) {
                try {
                    Object val = entry.getValue();
                    if (val instanceof String) {
                        byte[] data = Base64.decode((String) val, Base64.DEFAULT);
                        UserData ud = UserData.fromBytes(data);
                        if (UserData.isValid(ud)) {
                            userCache.put(uid, ud);
                        }
                    }
                } catch (Exception ignored) {}
            }
        }
        
        if (nativeEnabled) {
            try {
                String[] ids = getAllCachedLikeIds(userId);
                if (ids != null) {
                    for (String id : ids) {
                        storedIds.add(id);
                        if (!deletedIds.contains(id)) {
                            // getLike also adds the id to seenIds on a hit below memory, so a
                            // later addLikes call will skip it.
                            CacheEntry e = getLike(id);
                            if (e != null) {
                                result.put(id, e);
                            }
                        }
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                nativeEnabled = false;
            } catch (Exception ignored) {}
        }
        
        for (Map.Entry<String, ?> entry : likePrefsMap.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(MMAP_PREFIX)) continue;
            
            String id = key.substring(MMAP_PREFIX.length());
            storedIds.add(id);
            // Skips ids the native pass already produced, and ids that are tombstoned.
            if (!result.containsKey(id) && !deletedIds.contains(id)) {
                try {
                    Object val = entry.getValue();
                    if (val instanceof String) {
                        byte[] data = Base64.decode((String) val, Base64.DEFAULT);
                        CacheEntry e = CacheEntry.deserialize(id, data, this);
                        if (CacheEntry.isValid(e)) {
                            result.put(id, e);
                            likeCache.put(id, e);
                            // The id is marked as seen here, so a later addLikes call skips it.
                            // The entry is also copied into the native and disk tiers so the next
                            // load finds it there.
                            seenIds.add(id);
                            cacheLike(id, e);
                            persistLike(id, e);
                        }
                    }
                } catch (Exception ignored) {}
            }
        }
        
        // drop deleted ids that no longer appear among the stored likes
        if (!deletedIds.isEmpty()) {
            boolean changed = false;
            Iterator<String> it = deletedIds.iterator();
            while (it.hasNext()) {
                if (!storedIds.contains(it.next())) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) {
                // Writes a copy of the pruned set, not the live concurrent set.
                likePrefs.edit().putStringSet("deleted_ids", new HashSet<>(deletedIds)).apply();
            }
        }
        
        return new ArrayList<>(result.values());
    }
    
    /**
     * Drains the queue into pendingCache, so the last queued value wins when a key was queued
     * twice. It resets writeCount so the next scheduleWrite starts a new coalescing window. The
     * follow-up task is posted only when something was drained.
     */
    public final void flushPending() {
        pendingCache.clear();
        KeyValue entry;
        while ((entry = (KeyValue) pendingWrites.poll()) != null) {
            pendingCache.put(entry.key, entry.value);
        }
        writeCount.set(0);
        
        if (!pendingCache.isEmpty()) {
            com.bumptech.glide.d_2.z(new LikesCacheTask(this, 0));
        }
    }
    
    /**
     * Unknown task numbers are ignored. Because the subject is removed first, two calls with the
     * same number complete it at most once.
     */
    public final void cancelTask(int task) {
        CompletableSubject t = pendingTasks.remove(task);
        if (t != null) {
            t.onComplete();
        }
    }
    
    /**
     * Returns one LikesResult per document that parseSnapshot accepts, in document order, even
     * when addLikes later drops the id as already seen. Documents that fail parsing are skipped.
     */
    public final ArrayList<LikesResult> processSnapshots(List<DocumentSnapshot> docs) {
        ArrayList<LikesResult> results = new ArrayList<>(docs.size());
        // acquire returns null when the pool is empty, so a fresh list is used instead. The list
        // is cleared because pooled lists may come from elsewhere.
        ArrayList<CacheEntry> entries = listPool.acquire();
        if (entries == null) {
            entries = new ArrayList<>(PAGE_SIZE);
        }
        entries.clear();
        
        try {
            for (DocumentSnapshot doc : docs) {
                CacheEntry e = parseSnapshot(doc);
                if (e != null) {
                    results.add(new LikesResult(e.key, e.likes, e.timestamp));
                    entries.add(e);
                }
            }
            
            if (!entries.isEmpty()) {
                // The newest timestamp in the batch replaces latestTimestamp outright, without
                // comparing it to the previous value. For example, a batch of times 3, 7, 5 sets
                // 7.
                int size = entries.size();
                Timestamp maxTs = null;
                for (int i = 0; i < size; i++) {
                    Timestamp ts = entries.get(i).timestamp;
                    if (ts != null && (maxTs == null || ts.compareTo(maxTs) > 0)) {
                        maxTs = ts;
                    }
                }
                if (maxTs != null) {
                    latestTimestamp = maxTs;
                }
                addLikes(entries);
            }
        } finally {
            // Runs in finally, so the pooled list goes back to the pool even when parsing or
            // insertion throws.
            recycleList(entries);
        }
        
        return results;
    }
    
    /**
     * Returns null when the document cannot be mapped to LikesClass or has no likes_on. Otherwise
     * the like is written to memory, native and disk. The preference write is queued only while
     * refreshing is false. Name and image data are keyed by the document id and rewritten only
     * when they differ from the cached values.
     */
    public final CacheEntry parseSnapshot(DocumentSnapshot doc) {
        String key = doc.getId();
        LikesClass likes = doc.toObject(LikesClass.class);
        Timestamp ts = doc.getTimestamp("likes_on");
        
        if (likes == null || ts == null) return null;
        
        String nm = doc.getString("likes_nm");
        String im = doc.getString("likes_im");
        
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(nm)) {
            // Images of 10 characters or fewer are stored as null. For example, "abc" becomes
            // null, while an 11-character string is kept.
            String lim = (!TextUtils.isEmpty(im) && im.length() > 10) ? im : null;
            UserData existing = (UserData) userCache.get(key);
            if (existing == null || !existing.matches(nm, lim)) {
                UserData newData = new UserData(nm, lim);
                userCache.put(key, newData);
                cacheUserData(key, newData);
                persistUserData(key, newData);
                // While refreshing is true, user data still reaches memory, native and disk, but
                // no preference write is queued.
                if (!refreshing.get() && UserData.isValid(newData)) {
                    String uk = KeyUtils.concat(MMAP_USER_PREFIX, key);
                    String userBase64 = Base64.encodeToString(newData.toBytes(), Base64.DEFAULT);
                    scheduleWrite(uk, userBase64, "user");
                }
            }
        }
        
        CacheEntry entry = new CacheEntry(key, likes, ts, this);
        
        likeCache.put(key, entry);
        cacheLike(key, entry);
        persistLike(key, entry);
        if (!refreshing.get()) {
            String lk = KeyUtils.concat(MMAP_PREFIX, key);
            String likeBase64 = Base64.encodeToString(entry.bytes, Base64.DEFAULT);
            scheduleWrite(lk, likeBase64, "like");
        }
        return entry;
    }
    
    /**
     * Stored under "like_<key>". Write failures are ignored, leaving the other tiers as the only
     * copies.
     */
    public final void persistLike(String key, CacheEntry p) {
        if (mmapStore == null) return;
        try {
            mmapStore.write(MMAP_PREFIX + key, p.bytes);
        } catch (Exception ignored) {}
    }
    
    /**
     * Invalid entries are never sent to the native store. A SecurityException disables native
     * access just as a missing library does.
     */
    public final void cacheLike(String key, CacheEntry p) {
        if (!nativeEnabled || !CacheEntry.isValid(p)) return;
        try {
            cacheLikeNative(userId, key, p.bytes);
        } catch (UnsatisfiedLinkError | SecurityException e) {
            nativeEnabled = false;
        } catch (Exception ignored) {}
    }
    
    /**
     * Invalid user data is not written to disk, and write errors are ignored.
     */
    public final void persistUserData(String uid, UserData ud) {
        if (mmapStore == null) return;
        if (!UserData.isValid(ud)) return;
        try {
            mmapStore.write(MMAP_USER_PREFIX + uid, ud.toBytes());
        } catch (Exception ignored) {}
    }
    
    public final void cacheUserData(String uid, UserData ud) {
        if (!nativeEnabled) return;
        if (!UserData.isValid(ud)) return;
        try {
            cacheUserDataNative(userId, uid, ud.toBytes());
        } catch (UnsatisfiedLinkError | SecurityException e) {
            nativeEnabled = false;
        } catch (Exception ignored) {}
    }
    
    // looks in memory, then the native store, the mmap file and finally the preferences
    public final UserData getUserData(String uid) {
        if (TextUtils.isEmpty(uid)) return null;
        
        UserData cached = (UserData) userCache.get(uid);
        if (cached != null) return cached;
        
        UserData userData = null;
        
        if (nativeEnabled) {
            try {
                byte[] data = getUserDataNative(userId, uid);
                if (data != null && data.length > 0) {
                    UserData ud = UserData.fromBytes(data);
                    if (UserData.isValid(ud)) {
                        userData = ud;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
            } catch (Exception ignored) {}
        }
        
        if (userData != null) {
            userCache.put(uid, userData);
            return userData;
        }
        
        if (mmapStore != null) {
            try {
                byte[] data = mmapStore.read(MMAP_USER_PREFIX + uid);
                if (data != null && data.length > 0) {
                    UserData ud = UserData.fromBytes(data);
                    if (UserData.isValid(ud)) {
                        userData = ud;
                    }
                }
            } catch (Exception ignored) {}
        }
        
        if (userData != null) {
            userCache.put(uid, userData);
            cacheUserData(uid, userData);
            return userData;
        }
        
        try {
            String val = userPrefs.getString(MMAP_USER_PREFIX + uid, null);
            if (val != null) {
                byte[] data = Base64.decode(val, Base64.DEFAULT);
                UserData ud = UserData.fromBytes(data);
                if (UserData.isValid(ud)) {
                    userData = ud;
                }
            }
        } catch (Exception ignored) {}
        
        if (userData != null) {
            userCache.put(uid, userData);
            cacheUserData(uid, userData);
            persistUserData(uid, userData);
            return userData;
        }
        
        return null;
    }
    
    // looks in memory, then the native store, the mmap file and finally the preferences
    public final CacheEntry getLike(String key) {
        if (TextUtils.isEmpty(key)) return null;
        
        CacheEntry cached = (CacheEntry) likeCache.get(key);
        if (cached != null) return cached;
        
        CacheEntry entry = null;
        
        if (nativeEnabled) {
            try {
                byte[] data = getLikeNative(userId, key);
                if (data != null && data.length > 0) {
                    CacheEntry p = CacheEntry.deserialize(key, data, this);
                    if (CacheEntry.isValid(p)) {
                        entry = p;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
            } catch (Exception ignored) {}
        }
        
        if (entry != null) {
            likeCache.put(key, entry);
            seenIds.add(key);
            return entry;
        }
        
        if (mmapStore != null) {
            try {
                byte[] data = mmapStore.read(MMAP_PREFIX + key);
                if (data != null && data.length > 0) {
                    CacheEntry p = CacheEntry.deserialize(key, data, this);
                    if (CacheEntry.isValid(p)) {
                        entry = p;
                    }
                }
            } catch (Exception ignored) {}
        }
        
        if (entry != null) {
            likeCache.put(key, entry);
            seenIds.add(key);
            cacheLike(key, entry);
            return entry;
        }
        
        try {
            String val = likePrefs.getString(MMAP_PREFIX + key, null);
            if (val != null) {
                byte[] data = Base64.decode(val, Base64.DEFAULT);
                CacheEntry p = CacheEntry.deserialize(key, data, this);
                if (CacheEntry.isValid(p)) {
                    entry = p;
                }
            }
        } catch (Exception ignored) {}
        
        if (entry != null) {
            likeCache.put(key, entry);
            seenIds.add(key);
            cacheLike(key, entry);
            persistLike(key, entry);
            return entry;
        }
        
        return null;
    }
    
    /**
     * Keeps only the first occurrence of each id not already in seenIds and drops null entries and
     * empty keys. It sorts the survivors, then takes one of four paths under the write lock: a
     * single binary-search insert, a fill of an empty list, an append, a prepend, or a full merge.
     * Each path then refreshes the index from the first page whose positions changed.
     */
    public final void addLikes(ArrayList<CacheEntry> toAdd) {
        if (toAdd.isEmpty()) return;
        
        ArrayList<CacheEntry> uniqueEntries = listPool.acquire();
        if (uniqueEntries == null) {
            uniqueEntries = new ArrayList<>(PAGE_SIZE);
        }
        uniqueEntries.clear();
        
        final int size = toAdd.size();
        for (int i = 0; i < size; i++) {
            CacheEntry entry = toAdd.get(i);
            // seenIds.add returns false for a known id, so one call both checks for duplicates and
            // marks the id. Ids are marked before the list insert happens.
            if (entry != null && !TextUtils.isEmpty(entry.key) && seenIds.add(entry.key)) {
                uniqueEntries.add(entry);
            }
        }
        
        if (uniqueEntries.isEmpty()) {
            recycleList(uniqueEntries);
            return;
        }
        
        final int uniqueSize = uniqueEntries.size();
        if (uniqueSize > 1) {
            Collections.sort(uniqueEntries, likeComparator);
        }
        
        writeLock.lock();
        try {
            int currentSize = likes.size();
            if (uniqueSize == 1) {
                CacheEntry entry = uniqueEntries.get(0);
                // binary search for the insert position in the newest-first list
                ArrayList<CacheEntry> current = likes;
                // Finds the first position whose entry is strictly older or has no timestamp, so
                // equal timestamps go after existing ones. For example, with [9,7,5] and a new 7:
                // mid 1 gives low 2, mid 2 gives high 2, so idx is 2, producing [9,7,7new,5]. An
                // entry with a null timestamp lands after every dated entry.
                int low = 0;
                int high = current.size();
                while (low < high) {
                    int mid = (low + high) >>> 1;
                    CacheEntry midEntry = current.get(mid);
                    if (midEntry != null && midEntry.timestamp != null
                            && (entry.timestamp == null || midEntry.timestamp.compareTo(entry.timestamp) >= 0)) {
                        low = mid + 1;
                    } else {
                        high = mid;
                    }
                }
                int idx = low;
                likes.add(idx, uniqueEntries.get(0));
                listSize.set(likes.size());
                // Only positions from the affected page onward move. For example, idx 65 reindexes
                // from page 2, starting at element 60.
                reindexFrom(idx / PAGE_SIZE);
            } else if (currentSize == 0) {
                likes.addAll(uniqueEntries);
                listSize.set(likes.size());
                reindexFrom(currentSize / PAGE_SIZE);
            } else {
                CacheEntry firstNew = uniqueEntries.get(0);
                CacheEntry lastOld = likes.get(currentSize - 1);
                
                // Append path: the newest new entry is not newer than the oldest cached one. For
                // example, cached [9,7] and new [6,4] give [9,7,6,4], and reindexing starts at the
                // page where the old size ended.
                if (firstNew.timestamp == null ||
                    (lastOld.timestamp != null && firstNew.timestamp.compareTo(lastOld.timestamp) <= 0)) {
                    // all new entries are older than the cached ones
                    likes.addAll(uniqueEntries);
                    listSize.set(likes.size());
                    reindexFrom(currentSize / PAGE_SIZE);
                } else {
                    CacheEntry lastNew = uniqueEntries.get(uniqueSize - 1);
                    CacheEntry firstOld = likes.get(0);
                    
                    // Prepend path: the oldest new entry is newer than the newest cached one.
                    // Every old position shifts, so the whole index is rebuilt.
                    if (firstOld.timestamp == null ||
                        (lastNew.timestamp != null && lastNew.timestamp.compareTo(firstOld.timestamp) > 0)) {
                        // all new entries are newer than the cached ones
                        likes.addAll(0, uniqueEntries);
                        listSize.set(likes.size());
                        rebuildIndex();
                    } else {
                        // Interleaved case: the merged list replaces the field under the write
                        // lock. A merge start of page 0 gets a fresh map, while a later start only
                        // updates positions from that page onward.
                        ArrayList<CacheEntry> merged = new ArrayList<>(currentSize + uniqueSize);
                        int mergeStart = mergeSorted(likes, currentSize, uniqueEntries, uniqueSize, merged);
                        likes = merged;
                        listSize.set(likes.size());
                        
                        if (mergeStart == 0) {
                            rebuildIndex();
                        } else {
                            reindexFrom(mergeStart);
                        }
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }
        
        recycleList(uniqueEntries);
    }
    
    // merges two newest-first lists and returns the first page touched by entries from b
    public static int mergeSorted(ArrayList<CacheEntry> a, int sizeA, 
                                   ArrayList<CacheEntry> b, int sizeB, 
                                   ArrayList<CacheEntry> out) {
        // Ties keep the element from a first, and a null entry or a null timestamp in a yields to
        // b. Because out only grows, the first element taken from b fixes the page, and the > 0
        // test stops recomputing once page 0 is reached. For example, with a=[9,7,5] and b=[8,6],
        // the first b lands at out size 1, page 0. With 40 newer a entries it lands at 40, page 1.
        // An empty b returns 0.
        int i = 0, j = 0;
        int firstAffectedIndex = Integer.MAX_VALUE;
        
        while (i < sizeA && j < sizeB) {
            CacheEntry ea = a.get(i);
            CacheEntry eb = b.get(j);
            
            if (ea != null && ea.timestamp != null &&
                (eb.timestamp == null || ea.timestamp.compareTo(eb.timestamp) >= 0)) {
                out.add(ea);
                i++;
            } else {
                if (firstAffectedIndex > 0) {
                    int pageIndex = out.size() / PAGE_SIZE;
                    if (pageIndex < firstAffectedIndex) {
                        firstAffectedIndex = pageIndex;
                    }
                }
                out.add(eb);
                j++;
            }
        }
        
        // Leftover tails are already sorted and are copied as is. Only the b tail can change the
        // affected page.
        while (i < sizeA) {
            out.add(a.get(i++));
        }
        
        while (j < sizeB) {
            if (firstAffectedIndex > 0) {
                int pageIndex = out.size() / PAGE_SIZE;
                if (pageIndex < firstAffectedIndex) {
                    firstAffectedIndex = pageIndex;
                }
            }
            out.add(b.get(j++));
        }
        
        return firstAffectedIndex == Integer.MAX_VALUE ? 0 : firstAffectedIndex;
    }
    
    /**
     * Queries users/<userId>/likes, newest likes_on first. Each null argument skips its clause.
     */
    public final Query buildQuery(Integer limit, Timestamp latestTimestamp, Object lastDoc) {
        Query query = firestore.collection("users").document(userId).collection("likes")
                .orderBy("likes_on", Query.Direction.DESCENDING);
        
        if (latestTimestamp != null) query = query.whereGreaterThan("likes_on", latestTimestamp);
        // lastDoc has static type Object, so Java binds this to the startAfter(Object...)
        // field-values overload, and the value is compared against likes_on rather than used as a
        // document snapshot.
        if (lastDoc != null) query = query.startAfter(lastDoc);
        if (limit != null) query = query.limit(limit);
        
        return query;
    }
    
    /**
     * Returns up to 15 results from offset, which is clamped to the list size. Null slots are
     * skipped, so a page can be shorter. For example, with 40 cached and offset 30 it returns
     * entries 30 to 39, and fetchMore is true only while complete is false.
     */
    public final PageResult getPage(int offset) {
        readLock.lock();
        try {
            int startPos = Math.min(offset, likes.size());
            int endPos = Math.min(startPos + 15, likes.size());
            
            ArrayList<LikesResult> result = new ArrayList<>(endPos - startPos);
            for (int i = startPos; i < endPos; i++) {
                CacheEntry entry = likes.get(i);
                if (entry != null) {
                    result.add(new LikesResult(entry.key, entry.likes, entry.timestamp));
                }
            }
            
            boolean fetchMore = (endPos < likes.size()) || !complete.get();
            int total = Math.max(listSize.get(), likes.size());
            
            return new PageResult(result, fetchMore);
        } finally {
            readLock.unlock();
        }
    }
    
    /**
     * Called from addLikes while the write lock is held. It indexes a fresh map and publishes it
     * with one set, so readers of cachedMap see either the old map or the complete new one. The
     * loop advances by whatever index CacheUtils.indexEntry returns.
     */
    public final void rebuildIndex() {
        int size = likes.size();
        ConcurrentHashMap<String, Integer> newMap = new ConcurrentHashMap<>(
            KeyUtils.scaledCapacity(size, 4, 3, 2), 0.75f, 4
        );
        
        for (int i = 0; i < size; ) {
            CacheEntry entry = likes.get(i);
            i = CacheUtils.indexEntry(i, PAGE_SIZE, newMap, entry.key, i, 1);
        }
        cachedMap.set(newMap);
    }
    
    /**
     * Edits the live map in place from element pageIndex * 30 onward. Earlier entries keep their
     * indices because nothing before that point moved.
     */
    public final void reindexFrom(int pageIndex) {
        ConcurrentHashMap<String, Integer> map = cachedMap.get();
        int start = pageIndex * PAGE_SIZE;
        int size = likes.size();
        
        for (int i = start; i < size; ) {
            CacheEntry entry = likes.get(i);
            i = CacheUtils.indexEntry(i, PAGE_SIZE, map, entry.key, i, 1);
        }
    }
    
    /**
     * The list is cleared before release so the pool never holds stale entries. If release throws,
     * the list is simply dropped.
     */
    public final void recycleList(ArrayList<CacheEntry> list) {
        list.clear();
        try {
            listPool.release(list);
        } catch (Exception ignored) {}
    }
    
    public final void scheduleWrite(String key, String value, String prefType) {
        // queue full: write this entry directly on the executor
        if (!pendingWrites.offer(new KeyValue(key, value))) {
            // The direct write is dropped once the executor has been shut down.
            if (!executor.isShutdown()) {
                executor.execute(new PrefsWriteTask(this, key, value, prefType, 0));
            }
            return;
        }
        
        // Delay trace, with each call replacing the previous flush: count 1 waits 400 ms, count 2
        // within 600 ms of the first waits 200 ms, and count 2 later than that waits 0. Counts 3
        // and 4 wait 100 ms, and 5 or more, or any count while refreshing, wait 0. For example,
        // three writes 50 ms apart flush about 100 ms after the third.
        int count = writeCount.incrementAndGet();
        long now = System.currentTimeMillis();
        
        if (count == 1) {
            lastWriteTime = now;
        }
        
        long delay = 0;
        if (refreshing.get() || count >= FLUSH_THRESHOLD) {
            delay = 0;
        }
        else if (count >= COALESCE_THRESHOLD) {
            delay = MIN_COALESCE_DELAY_MS;
        }
        else if (count <= 1 || (now - lastWriteTime) <= COALESCE_WINDOW_MS) {
            delay = (count == 2) ? 200 : MAX_COALESCE_DELAY_MS;
        }
        
        if (!scheduler.isShutdown()) {
            final ScheduledFuture<?> newFuture = scheduler.schedule(
                new LikesCacheTask(this, 2), delay, TimeUnit.MILLISECONDS
            );
            
            // cancel(false) does not interrupt a flush already running. It only stops a pending
            // one from starting, so bursts collapse into the latest schedule.
            final ScheduledFuture<?> oldFuture = pendingFuture.getAndSet(newFuture);
            if (oldFuture != null) {
                oldFuture.cancel(false);
            }
        }
    }
}

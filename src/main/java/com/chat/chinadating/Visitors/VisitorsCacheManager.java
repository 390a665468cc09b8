/*
 * Keeps a per-owner, newest-first list of profile visitors and the visitor and user records behind
 * it, fed from Firestore "visits" query snapshots. parseSnapshot writes each record through memory
 * LRUs, a native store, a mmap DiskCache file, and a debounced SharedPreferences queue, while the
 * load methods read those tiers in that order and copy hits into the faster tiers. insertVisitors
 * dedupes through seenIds and places entries by timestamp under writeLock, then refreshes the key
 * index only from the first page that moved. getPage reads slices under readLock. scheduleWrite,
 * drainQueue and CacheTask together batch preference writes over a short window.
 */
package com.chat.chinadating.Visitors;

import app.listeners.PageCursor;

import androidx.collection.LruCache;

import com.google.firebase.Timestamp;

import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import storage.UserData;

import util.CacheUtils;

import keys.KeyUtils;

import io.reactivex.rxjava3.subjects.CompletableSubject;

import queue.PendingQueue;

import pool.ObjectPool;

import visits.VisitItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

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

final class VisitorsCacheManager {

    /**
     * Index page width: reindexing restarts at multiples of 30, and pooled lists start with this
     * capacity; getPage serves 15 items per call instead.
     */
    private static final int PAGE_SIZE = 30;
    private static final int VISITOR_CACHE_SIZE = 512;
    private static final int USER_CACHE_SIZE = 256;
    private static final int STREAM_POOL_SIZE = 8;
    private static final int LIST_POOL_SIZE = 4;
    private static final int WRITE_BATCH_THRESHOLD = 5;
    private static final long WRITE_WINDOW_MS = 600;

    private static final String PREFIX_VISITOR = "vis_";
    private static final String PREFIX_USER = "user_";

    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;

    /**
     * Held in an AtomicReference so rebuildIndex can publish a freshly built map in one swap,
     * while reindexFrom updates the current map in place.
     */
    public final AtomicReference<ConcurrentHashMap<String, Integer>> index =
            new AtomicReference<>(new ConcurrentHashMap<>(1000, 0.75f, 4));
    /**
     * Every key ever accepted or loaded for this owner; insertVisitors uses add() returning false
     * to drop duplicates.
     */
    public final Set<String> seenIds = CacheUtils.newConcurrentSet(0.75f, 1000, 4);
    public final AtomicInteger totalCount = new AtomicInteger(0);
    public final AtomicBoolean exhausted = new AtomicBoolean(false);

    public volatile Timestamp latestVisitTime;
    public volatile PageCursor loader;
    /**
     * Volatile because the merge path in insertVisitors replaces the whole list instead of editing
     * it.
     */
    public volatile ArrayList<VisitorCacheEntry> visitors;
    /**
     * Starts true and is set false on the first UnsatisfiedLinkError or SecurityException from any
     * native call; nothing here sets it back, so the native tier stays off for the life of this
     * instance.
     */
    public volatile boolean nativeEnabled;

    public final ConcurrentHashMap<Integer, CompletableSubject> pendingTasks = new ConcurrentHashMap<>();
    public final CountDownLatch initLatch = new CountDownLatch(1);
    public final AtomicBoolean suppressWrites = new AtomicBoolean(false);

    public final WeakReference<Context> contextRef;
    public final FirebaseFirestore firestore;
    public final String ownerId;
    public final SharedPreferences visitorPrefs;
    public final SharedPreferences userPrefs;
    public final LruCache<String, UserData> userCache;
    public final LruCache<String, VisitorCacheEntry> visitorCache;
    public final ExecutorService ioExecutor;
    public final DiskCache mmapStore;
    public final ScheduledExecutorService scheduler;
    public final AtomicReference<ScheduledFuture<?>> pendingFlush = new AtomicReference<>();

    public final ObjectPool<ByteArrayOutputStream> streamPool = new ObjectPool<>(STREAM_POOL_SIZE);
    public final ObjectPool<ArrayList<VisitorCacheEntry>> listPool = new ObjectPool<>(LIST_POOL_SIZE);
    public final PendingQueue writeQueue = new PendingQueue();
    /**
     * Reused by every drainQueue call, which clears it first, so its contents are only the most
     * recent drained batch.
     */
    public final HashMap<String, String> flushedEntries = new HashMap<>();
    public final AtomicInteger writeCount = new AtomicInteger(0);
    public volatile long windowStart = 0;

    private native String[] getAllCachedVisitorIds(String userId);

    private native byte[] getVisitorNative(String userId, String visitorId);

    private native void cacheVisitorNative(String userId, String visitorId, byte[] data);

    private native byte[] getUserDataNative(String userId, String userId2);

    private native void cacheUserDataNative(String userId, String userId2, byte[] data);

    /**
     * Tombstones restored from the "deleted_ids" preference; loadAll skips these ids and prunes
     * them once no stored copy is found.
     */
    public final Set<String> deletedIds = CacheUtils.newConcurrentSet(0.75f, 16, 2);

    public static final VisitTimeComparator comparator = new VisitTimeComparator();

    static {
        try {
            System.loadLibrary("visitors-native");
        } catch (Throwable ignored) {
        }
    }

    public VisitorsCacheManager(Context context, FirebaseFirestore firestore, String userId) {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        this.ownerId = userId;
        this.contextRef = new WeakReference<>(context);
        this.firestore = firestore;
        this.visitorCache = new LruCache<>(VISITOR_CACHE_SIZE);
        this.userCache = new LruCache<>(USER_CACHE_SIZE);
        this.visitors = new ArrayList<>(VISITOR_CACHE_SIZE);
        this.visitorPrefs = CacheUtils.getPrefs("visitors_cache_", userId, context, Context.MODE_PRIVATE);
        this.userPrefs = CacheUtils.getPrefs("visitor_user_cache_", userId, context, Context.MODE_PRIVATE);
        this.scheduler = Executors.newSingleThreadScheduledExecutor(new SchedulerThreadFactory());

        this.ioExecutor = Executors.newFixedThreadPool(2);
        this.nativeEnabled = true;

        DiskCache store = null;
        try {
            File dir = new File(context.getCacheDir(), "visitors_mmap");
            // If the subdirectory can't be created, the file goes straight into the cache
            // directory.
            if (!dir.exists() && !dir.mkdirs()) dir = context.getCacheDir();
            File file = new File(dir, "visitors_" + userId + ".bin");
            store = new DiskCache(file.getPath());
        } catch (Exception ignored) {
        }
        // Stays null when DiskCache creation fails; every mmap read and write checks for null and
        // falls through to the other tiers.
        this.mmapStore = store;

        // Fills both pools up front so acquire() normally returns a ready object; callers still
        // handle a null result.
        try {
            for (int i = 0; i < STREAM_POOL_SIZE; i++)
                streamPool.release(new ByteArrayOutputStream(2048));
            for (int i = 0; i < LIST_POOL_SIZE; i++)
                listPool.release(new ArrayList<>(PAGE_SIZE));
        } catch (Exception ignored) {
        }

        try {
            Set<String> ds = visitorPrefs.getStringSet("deleted_ids", Collections.emptySet());
            deletedIds.addAll(ds);
        } catch (Exception ignored) {
        }

        // Starts a type-0 CacheTask on the I/O pool once construction has finished.
        ioExecutor.submit(new CacheTask(this, 0));
    }

    // Merges two newest-first lists into out; returns the first page that received an
    // incoming entry, or 0 when a full reindex is needed.
    public static int mergeSorted(ArrayList<VisitorCacheEntry> existing, int eLen,
                                  ArrayList<VisitorCacheEntry> incoming, int iLen,
                                  ArrayList<VisitorCacheEntry> out) {
        // eIdx stays MAX_VALUE until an incoming entry is placed, then holds the lowest page
        // (output position / PAGE_SIZE) that any incoming entry landed on.
        int i = 0, j = 0, eIdx = Integer.MAX_VALUE;
        while (i < eLen && j < iLen) {
            VisitorCacheEntry a = existing.get(i);
            VisitorCacheEntry b = incoming.get(j);
            // On equal timestamps the existing entry goes first; an existing entry with a null
            // timestamp yields to any incoming one.
            if (a != null && a.timestamp != null &&
                    (b.timestamp == null || a.timestamp.compareTo(b.timestamp) >= 0)) {
                out.add(a);
                i++;
            } else {
                // Once page 0 is reached nothing lower is possible, so tracking stops. Example: 40
                // existing entries, first incoming placed at output position 33, giving 33 / 30 =
                // page 1, so the caller reindexes from position 30.
                if (eIdx > 0) {
                    final int pos = out.size();
                    if (pos / PAGE_SIZE < eIdx) eIdx = pos / PAGE_SIZE;
                }
                out.add(b);
                j++;
            }
        }
        for (; i < eLen; i++) out.add(existing.get(i));
        for (; j < iLen; j++) {
            if (eIdx > 0) {
                final int pos = out.size();
                if (pos / PAGE_SIZE < eIdx) eIdx = pos / PAGE_SIZE;
            }
            out.add(incoming.get(j));
        }
        // MAX_VALUE means no incoming entry was placed (iLen was 0); that case and page 0 both
        // return 0, and the caller answers 0 with a full rebuild.
        return eIdx == 0x7FFFFFFF ? 0 : eIdx;
    }

    public final void insertVisitors(ArrayList<VisitorCacheEntry> incoming) {
        if (incoming.isEmpty()) return;

        ArrayList<VisitorCacheEntry> valid = listPool.acquire();
        if (valid == null) valid = new ArrayList<>(PAGE_SIZE);
        else valid.clear();

        // Null, keyless and already-seen entries are dropped; seenIds is updated here, so a key is
        // claimed even before it reaches the list.
        for (VisitorCacheEntry e : incoming) {
            if (e != null && !TextUtils.isEmpty(e.key) && seenIds.add(e.key)) {
                valid.add(e);
            }
        }
        if (valid.isEmpty()) {
            recycleList(valid);
            return;
        }

        final int vSize = valid.size();
        // The branches below treat valid.get(0) as the newest and the last element as the oldest,
        // matching the order of visitors.
        if (vSize > 1) {
            Collections.sort(valid, comparator);
        }

        writeLock.lock();
        try {
            final int eSize = this.visitors.size();

            // A single entry is placed by binary search for the first element that is not at least
            // as new; entries with null timestamps sink to the end. Example: timestamps [10, 8, 5]
            // and a new 8: mid 1 (8 ≥ 8) sets lo = 2, mid 2 (5 < 8) sets hi = 2, so it goes after
            // the existing 8 at index 2 and page 0 is reindexed.
            if (vSize == 1) {
                VisitorCacheEntry ne = valid.get(0);
                ArrayList<VisitorCacheEntry> l = this.visitors;
                int lo = 0, hi = l.size();
                while (lo < hi) {
                    int mid = (lo + hi) >>> 1;
                    VisitorCacheEntry m = l.get(mid);
                    if (m != null && m.timestamp != null &&
                            (ne.timestamp == null || m.timestamp.compareTo(ne.timestamp) >= 0)) {
                        lo = mid + 1;
                    } else {
                        hi = mid;
                    }
                }
                this.visitors.add(lo, valid.get(0));
                totalCount.set(this.visitors.size());
                reindexFrom(lo / PAGE_SIZE);

            } else if (eSize == 0) {
                this.visitors.addAll(valid);
                totalCount.set(this.visitors.size());
                reindexFrom(eSize / PAGE_SIZE);

            } else {
                VisitorCacheEntry incFirst = valid.get(0);
                VisitorCacheEntry exLast = this.visitors.get(eSize - 1);

                // Incoming newest is newer than existing oldest, so the ranges overlap or the
                // batch is entirely newer; a null oldest existing timestamp also counts as older.
                if (incFirst.timestamp != null && (exLast.timestamp == null ||
                        incFirst.timestamp.compareTo(exLast.timestamp) > 0)) {
                    VisitorCacheEntry incLast = valid.get(valid.size() - 1);
                    VisitorCacheEntry exFirst = this.visitors.get(0);

                    // Incoming oldest is no newer than existing newest, so the batch interleaves
                    // and needs a full merge into a new list.
                    if (exFirst.timestamp != null && (incLast.timestamp == null ||
                            incLast.timestamp.compareTo(exFirst.timestamp) <= 0)) {
                        ArrayList<VisitorCacheEntry> merged = new ArrayList<>(eSize + vSize);
                        int affectedPage = mergeSorted(this.visitors, eSize, valid, vSize, merged);
                        this.visitors = merged;
                        totalCount.set(this.visitors.size());
                        if (affectedPage == 0) {
                            rebuildIndex();
                        } else {
                            reindexFrom(affectedPage);
                        }

                    } else {
                        // The whole batch is newer than everything cached, so it is prepended;
                        // every position shifts, so the whole index is rebuilt.
                        this.visitors.addAll(0, valid);
                        totalCount.set(this.visitors.size());
                        rebuildIndex();
                    }

                } else {
                    // The whole batch is no newer than the oldest cached entry, so it is appended;
                    // positions before the old end are unchanged. Example: eSize 65 reindexes from
                    // page 2, position 60.
                    this.visitors.addAll(valid);
                    totalCount.set(this.visitors.size());
                    reindexFrom(eSize / PAGE_SIZE);
                }
            }
        } finally {
            writeLock.unlock();
        }

        // valid only held references that now live in visitors, so it can return to the pool.
        recycleList(valid);
    }


    public final Query buildQuery(Integer limit, Timestamp afterVisitOn, Object startAfterValue) {
        // Results come newest first by visit_on.
        Query query = firestore.collection("users").document(ownerId)
                .collection("visits")
                .orderBy("visit_on", Query.Direction.DESCENDING);

        // Keeps only visits strictly newer than the given time.
        if (afterVisitOn != null) {
            query = query.whereGreaterThan("visit_on", afterVisitOn);
        }

        // Paging cursor: results resume after this value in the visit_on ordering.
        if (startAfterValue != null) {
            query = query.startAfter(startAfterValue);
        }

        // A null limit leaves the query unbounded.
        if (limit != null) {
            query = query.limit(limit);
        }

        return query;
    }

    public final void drainQueue() {
        HashMap<String, String> batch = flushedEntries;
        batch.clear();
        KeyValue entry;
        // When one key is queued more than once, the last value overwrites the earlier ones in the
        // batch.
        while ((entry = writeQueue.poll()) != null) {
            batch.put(entry.key, entry.value);
        }
        // Resetting the count makes the next scheduleWrite start a new timing window.
        writeCount.set(0);
        if (!batch.isEmpty()) {
            // A flush task (type 1) is dispatched only when there is something to write.
            com.bumptech.glide.d_2.z(new CacheTask(this, 1));
        }
    }

    // Lookup order: memory, native store, mmap file, shared preferences.
    public final UserData loadUserData(String userId) {
        if (TextUtils.isEmpty(userId)) return null;

        UserData cached = userCache.get(userId);
        // Each lower tier is tried only when every faster one missed or held no valid record.
        if (cached != null) return cached;

        UserData nativeData = null;
        if (nativeEnabled) {
            try {
                byte[] raw = getUserDataNative(ownerId, userId);
                if (raw != null && raw.length > 0) {
                    UserData dec = UserData.fromBytes(raw);
                    if (UserData.isValid(dec)) nativeData = dec;
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                // Link or permission failures disable the native tier for all later calls; other
                // errors only skip it for this lookup.
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }
        if (nativeData != null) {
            userCache.put(userId, nativeData);
            return nativeData;
        }

        UserData mmapData = null;
        if (mmapStore != null) {
            try {
                byte[] raw = mmapStore.read(PREFIX_USER + userId);
                if (raw != null && raw.length > 0) {
                    UserData dec = UserData.fromBytes(raw);
                    if (UserData.isValid(dec)) mmapData = dec;
                }
            } catch (Exception ignored) {
            }
        }
        if (mmapData != null) {
            userCache.put(userId, mmapData);
            // A hit from the mmap file is copied into the native tier, so the next miss in memory
            // is served faster.
            cacheUserData(userId, mmapData);
            return mmapData;
        }

        UserData prefData = null;
        try {
            String b64 = userPrefs.getString(PREFIX_USER + userId, null);
            if (b64 != null) {
                // Base64 flag 0 is the DEFAULT alphabet, matching the encoding used by
                // scheduleWrite callers.
                UserData dec = UserData.fromBytes(Base64.decode(b64, 0));
                if (UserData.isValid(dec)) prefData = dec;
            }
        } catch (Exception ignored) {
        }
        if (prefData != null) {
            userCache.put(userId, prefData);
            // A preference hit is copied into both the native and mmap tiers.
            cacheUserData(userId, prefData);
            persistUserData(userId, prefData);
            return prefData;
        }
        return null;
    }

    // Lookup order: memory, native store, mmap file, shared preferences.
    public final VisitorCacheEntry loadVisitor(String visitorId) {
        if (TextUtils.isEmpty(visitorId)) return null;

        VisitorCacheEntry cached = visitorCache.get(visitorId);
        if (cached != null) return cached;

        VisitorCacheEntry nativeEntry = null;
        if (nativeEnabled) {
            try {
                byte[] raw = getVisitorNative(ownerId, visitorId);
                if (raw != null && raw.length > 0) {
                    VisitorCacheEntry e = VisitorCacheEntry.fromBytes(visitorId, raw, this);
                    if (VisitorCacheEntry.isValid(e)) nativeEntry = e;
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }
        if (nativeEntry != null) {
            visitorCache.put(visitorId, nativeEntry);
            // Marking the id as seen makes a later insertVisitors call with the same key drop it.
            seenIds.add(visitorId);
            return nativeEntry;
        }

        VisitorCacheEntry mmapEntry = null;
        if (mmapStore != null) {
            try {
                byte[] raw = mmapStore.read(PREFIX_VISITOR + visitorId);
                if (raw != null && raw.length > 0) {
                    VisitorCacheEntry e = VisitorCacheEntry.fromBytes(visitorId, raw, this);
                    if (VisitorCacheEntry.isValid(e)) mmapEntry = e;
                }
            } catch (Exception ignored) {
            }
        }
        if (mmapEntry != null) {
            visitorCache.put(visitorId, mmapEntry);
            seenIds.add(visitorId);
            cacheVisitor(visitorId, mmapEntry);
            return mmapEntry;
        }

        VisitorCacheEntry prefEntry = null;
        try {
            String b64 = visitorPrefs.getString(PREFIX_VISITOR + visitorId, null);
            if (b64 != null) {
                VisitorCacheEntry e = VisitorCacheEntry.fromBytes(visitorId, Base64.decode(b64, 0), this);
                if (VisitorCacheEntry.isValid(e)) prefEntry = e;
            }
        } catch (Exception ignored) {
        }
        if (prefEntry != null) {
            visitorCache.put(visitorId, prefEntry);
            seenIds.add(visitorId);
            cacheVisitor(visitorId, prefEntry);
            persistVisitor(visitorId, prefEntry);
            return prefEntry;
        }
        return null;
    }

    /**
     * No remote fetch happens here; it only slices the in-memory list under the read lock.
     */
    public final PageResult getPage(int offset) {
        readLock.lock();
        try {
            // An offset past the end yields an empty page instead of an exception.
            int start = Math.min(offset, visitors.size());
            int end = Math.min(start + 15, visitors.size());

            // Null slots are skipped, so a page can hold fewer than 15 items.
            ArrayList<VisitItem> result = new ArrayList<>(end - start);
            for (int i = start; i < end; i++) {
                VisitorCacheEntry e = visitors.get(i);
                if (e != null) {
                    result.add(new VisitItem(e.key, e.visitor, e.timestamp));
                }
            }
            // More pages exist while cached entries remain or the remote source is not exhausted.
            // Example: 40 visitors at offset 30 serve items 30 to 39, and hasMore is then just
            // !exhausted.
            boolean hasMore = end < visitors.size() || !exhausted.get();
            int total = Math.max(totalCount.get(), visitors.size());
            return new PageResult(result, hasMore);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns every valid stored visitor in no particular order (HashMap values) and does not
     * touch the visitors list or its lock.
     */
    public final ArrayList<VisitorCacheEntry> loadAll() {
        Map<String, ?> prefs = visitorPrefs.getAll();
        HashMap<String, VisitorCacheEntry> merged = new HashMap<>(Math.max(prefs.size(), 32) * 2);
        HashSet<String> stillStored = new HashSet<>();

        // Warms userCache from the user preferences first, skipping ids already in memory.
        Map<String, ?> uPrefs = userPrefs.getAll();
        for (Map.Entry<String, ?> entry : uPrefs.entrySet()) {
            String userKey = entry.getKey();
            if (!userKey.startsWith(PREFIX_USER)) continue;
            String userId = userKey.substring(PREFIX_USER.length());
            if (userCache.get(userId) != null) continue;
            try {
                Object val = entry.getValue();
                if (val instanceof String) {
                    UserData ud = UserData.fromBytes(Base64.decode((String) val, 0));
                    if (UserData.isValid(ud)) userCache.put(userId, ud);
                }
            } catch (Exception ignored) {
            }
        }

        // Native ids go through loadVisitor, which can still fall back to mmap or preferences for
        // each id.
        if (nativeEnabled) {
            try {
                String[] nativeIds = getAllCachedVisitorIds(ownerId);
                if (nativeIds != null) {
                    for (String id : nativeIds) {
                        if (deletedIds.contains(id)) {
                            // Tombstoned ids still present in storage are recorded so their
                            // tombstone survives the pruning below.
                            stillStored.add(id);
                            continue;
                        }
                        VisitorCacheEntry entry = loadVisitor(id);
                        if (entry != null) merged.put(id, entry);
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        // Visitor preferences fill in ids the native pass did not return; each decoded entry is
        // also copied into memory, the native store and the mmap file.
        for (Map.Entry<String, ?> pref : prefs.entrySet()) {
            String prefKey = pref.getKey();
            if (!prefKey.startsWith(PREFIX_VISITOR)) continue;
            String id = prefKey.substring(PREFIX_VISITOR.length());
            if (deletedIds.contains(id)) {
                stillStored.add(id);
                continue;
            }
            if (merged.containsKey(id)) continue;
            try {
                Object value = pref.getValue();
                if (value instanceof String) {
                    byte[] decoded = Base64.decode((String) value, 0);
                    VisitorCacheEntry e = VisitorCacheEntry.fromBytes(id, decoded, this);
                    if (VisitorCacheEntry.isValid(e)) {
                        merged.put(id, e);
                        visitorCache.put(id, e);
                        seenIds.add(id);
                        cacheVisitor(id, e);
                        persistVisitor(id, e);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Ids are enumerated only from the native store and visitor preferences, so a tombstone is
        // dropped once neither of them lists the id any more.
        if (!deletedIds.isEmpty()) {
            boolean cleaned = false;
            for (Iterator<String> it = deletedIds.iterator(); it.hasNext(); ) {
                if (!stillStored.contains(it.next())) {
                    it.remove();
                    cleaned = true;
                }
            }
            if (cleaned) {
                // Writes a copy because deletedIds is a live concurrent set.
                visitorPrefs.edit().putStringSet("deleted_ids", new HashSet<>(deletedIds)).apply();
            }
        }

        return new ArrayList<>(merged.values());
    }

    /**
     * Completing the subject releases anything waiting on that task type; an unknown type does
     * nothing.
     */
    public final void cancelTask(int taskType) {
        CompletableSubject task = pendingTasks.remove(taskType);
        if (task != null) task.onComplete();
    }

    public final VisitorCacheEntry parseSnapshot(com.google.firebase.firestore.DocumentSnapshot doc) {
        String id = doc.getId();
        VisitorsClass v = doc.toObject(VisitorsClass.class);
        Timestamp t = doc.getTimestamp("visit_on");
        // Documents that don't map to VisitorsClass or lack a visit_on timestamp are skipped with
        // null.
        if (v == null || t == null) return null;

        String name = doc.getString("visit_nm");
        String image = doc.getString("visit_im");

        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
            // Images of 10 characters or fewer are treated as absent.
            if (TextUtils.isEmpty(image) || image.length() <= 10) image = null;
            UserData ud = userCache.get(id);
            // User data is rewritten only when it is missing or differs from the name and image in
            // this document, which avoids repeated tier writes for unchanged profiles.
            if (ud == null || !ud.matches(name, image)) {
                ud = new UserData(name, image);
                userCache.put(id, ud);
                cacheUserData(id, ud);
                persistUserData(id, ud);
                if (!suppressWrites.get() && UserData.isValid(ud)) {
                    scheduleWrite(KeyUtils.concat(PREFIX_USER, id), Base64.encodeToString(ud.toBytes(), 0), "user");
                }
            }
        }

        // The visitor entry itself is always refreshed in memory, native and mmap; only the
        // preference write obeys suppressWrites.
        VisitorCacheEntry entry = new VisitorCacheEntry(id, v, t, this);
        visitorCache.put(id, entry);
        cacheVisitor(id, entry);
        persistVisitor(id, entry);
        if (!suppressWrites.get()) {
            scheduleWrite(KeyUtils.concat(PREFIX_VISITOR, id), Base64.encodeToString(entry.serialized, 0), "visitor");
        }
        return entry;
    }

    /**
     * Returns an item for every parsable document, including ones insertVisitors later drops as
     * already seen.
     */
    public final ArrayList<VisitItem> processSnapshots(java.util.List<com.google.firebase.firestore.DocumentSnapshot> docs) {
        ArrayList<VisitItem> resultItems = new ArrayList<>(docs.size());
        ArrayList<VisitorCacheEntry> batch = listPool.acquire();
        if (batch == null) batch = new ArrayList<>(PAGE_SIZE);
        else batch.clear();

        try {
            for (com.google.firebase.firestore.DocumentSnapshot doc : docs) {
                VisitorCacheEntry parsed = parseSnapshot(doc);
                if (parsed != null) {
                    resultItems.add(new VisitItem(parsed.key, parsed.visitor, parsed.timestamp));
                    batch.add(parsed);
                }
            }
            if (!batch.isEmpty()) {
                Timestamp newest = null;
                final int bs = batch.size();
                for (int i = 0; i < bs; i++) {
                    Timestamp ts = batch.get(i).timestamp;
                    if (ts != null && (newest == null || ts.compareTo(newest) > 0)) newest = ts;
                }
                // latestVisitTime becomes the newest timestamp of this batch and is left unchanged
                // when no entry has one.
                if (newest != null) latestVisitTime = newest;
                insertVisitors(batch);
            }
        } finally {
            // insertVisitors copies what it keeps into visitors, so the batch list can be cleared
            // and returned to the pool even after an exception.
            recycleList(batch);
        }
        return resultItems;
    }

    public final void persistUserData(String userId, UserData ud) {
        // Invalid user data is never written to the mmap file.
        if (mmapStore == null || !UserData.isValid(ud)) return;
        try {
            mmapStore.write(PREFIX_USER + userId, ud.toBytes());
        } catch (Exception ignored) {
        }
    }

    public final void cacheUserData(String userId, UserData ud) {
        // Skipped once the native tier has been disabled or when the data fails validation.
        if (!nativeEnabled || !UserData.isValid(ud)) return;
        try {
            cacheUserDataNative(ownerId, userId, ud.toBytes());
        } catch (UnsatisfiedLinkError | SecurityException e) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    public final void persistVisitor(String id, VisitorCacheEntry e) {
        // Failed writes are ignored; the other tiers still hold the record.
        if (mmapStore == null) return;
        try {
            mmapStore.write(PREFIX_VISITOR + id, e.serialized);
        } catch (Exception ignored) {
        }
    }

    public final void cacheVisitor(String id, VisitorCacheEntry e) {
        // A link or permission failure here disables the native tier for every later read and
        // write.
        if (!nativeEnabled || !VisitorCacheEntry.isValid(e)) return;
        try {
            cacheVisitorNative(ownerId, id, e.serialized);
        } catch (UnsatisfiedLinkError | SecurityException ex) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a new map sized from the list length and publishes it with one set, so readers see
     * either the old or the complete new index.
     */
    public final void rebuildIndex() {
        final int sz = visitors.size();
        ConcurrentHashMap<String, Integer> idx = new ConcurrentHashMap<>(
                KeyUtils.scaledCapacity(sz, 4, 3, 2), 0.75f, 4);
        // The loop index advances only through the value CacheUtils.indexEntry returns, given the
        // position, PAGE_SIZE and the entry's key.
        for (int i = 0; i < sz; i = CacheUtils.indexEntry(i, PAGE_SIZE, idx, visitors.get(i).key, i, 1)) ;
        index.set(idx);
    }

    /**
     * Updates the live map in place from the first position of startPage; positions before it did
     * not move, so their entries are kept.
     */
    public final void reindexFrom(int startPage) {
        ConcurrentHashMap<String, Integer> idx = index.get();
        int sz = visitors.size();
        for (int i = startPage * PAGE_SIZE; i < sz; i = CacheUtils.indexEntry(i, PAGE_SIZE, idx, visitors.get(i).key, i, 1)) ;
    }

    public final void recycleList(ArrayList<VisitorCacheEntry> l) {
        // Clearing before release keeps pooled lists from holding stale entry references; a
        // release that throws just lets the list go.
        l.clear();
        try {
            listPool.release(l);
        } catch (Exception ignored) {
        }
    }

    // Queues a preference write and schedules a batched flush; writes directly when the queue is full.
    public final void scheduleWrite(String key, String value, String type) {
        // If the queue refuses the entry, it is written at once on the I/O pool instead of being
        // batched.
        if (!writeQueue.offer(new KeyValue(key, value))) {
            if (!ioExecutor.isShutdown()) {
                ioExecutor.execute(new VisitorPrefWriter(this, key, value, type, 0));
            }
            return;
        }
        int count = writeCount.incrementAndGet();
        final long now = System.currentTimeMillis();
        // The first queued write since the last drain starts the timing window.
        if (count == 1) windowStart = now;
        long delay = 0;
        // Delay choice: 400 ms for the first write; 200 ms for the second if it arrives within 600
        // ms of the window start, otherwise 0; 100 ms for the third and fourth; 0 from the fifth
        // on or while writes are suppressed.
        if (!suppressWrites.get() && count < WRITE_BATCH_THRESHOLD) {
            if (count >= 3) {
                delay = 100;
            } else if (count <= 1 || now - windowStart <= WRITE_WINDOW_MS) {
                delay = count == 2 ? 200 : 400;
            }
        }
        // After scheduler shutdown the entry stays queued with no flush scheduled.
        if (scheduler.isShutdown()) return;
        ScheduledFuture<?> future = scheduler.schedule(new CacheTask(this, 2), delay, TimeUnit.MILLISECONDS);
        // Each call replaces the pending flush, so a burst collapses into one flush; cancel(false)
        // does not interrupt a flush already running.
        ScheduledFuture<?> old = pendingFlush.getAndSet(future);
        if (old != null) old.cancel(false);
    }
}

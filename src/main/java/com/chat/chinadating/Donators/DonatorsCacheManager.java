/*
 * Keeps a deduplicated, sorted in-memory list of donators, and looks up single donators and users
 * through four tiers: LRU memory caches, a native library, a memory-mapped DiskCache file and
 * SharedPreferences. Firestore snapshots enter through parseSnapshots. It parses each document
 * with parseSnapshot, which writes every tier and queues a prefs save, then merges the batch into
 * the list with addDonators. getPage reads that list under the read lock. Prefs saves go through
 * scheduleSave, which queues key/value pairs and debounces a single CacheTask flush on the
 * scheduler. A native link or security failure switches nativeAvailable off, and later calls then
 * skip the native tier.
 */
package com.chat.chinadating.Donators;

import androidx.collection.LruCache;

import keys.KeyUtils;

import pool.ObjectPool;

import queue.PendingQueue;

import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import storage.UserData;

import util.CacheUtils;

import donation.DonatorEntry;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

final class DonatorsCacheManager {
    static {
        try {
            // A load failure is swallowed here; nativeAvailable still starts true, and the first
            // UnsatisfiedLinkError from a native call turns it off.
            System.loadLibrary("donators-native");
        } catch (Throwable t) {
        }
    }

    /**
     * Two-thread pool that runs the startup CacheTask, and runs direct PrefWriteTask writes when
     * the save queue is full.
     */
    public final ExecutorService executor;
    /**
     * Volatile so that a switch-off on one thread is seen by the others; it is set to true only in
     * the constructor.
     */
    public volatile boolean nativeAvailable;

    /**
     * Shared by every instance; addDonators re-sorts the whole list with it, and the first element
     * after sorting sets topDonate.
     */
    public static final DonateTimeComparator comparator = new DonateTimeComparator();

    /**
     * Read and write views of one lock guarding donators: getPage reads under readLock, and
     * addDonators mutates under writeLock.
     */
    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;
    // ID去重
    public final Set<String> donatorIds = CacheUtils.newConcurrentSet(0.75F, 1000, 4);
    // 总计数
    public final AtomicInteger donatorCount = new AtomicInteger(0);
    // 终端标志
    public final AtomicBoolean endReached = new AtomicBoolean(false);
    // 滞留写
    public final ConcurrentHashMap<Integer, io.reactivex.rxjava3.subjects.CompletableSubject> memoryIndex = new ConcurrentHashMap<>();
    // 启动门
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    // 内存缓存
    public final LruCache<String, DonatorsCacheEntry> donatorMemCache;
    public final LruCache<String, UserData> userMemCache;
    // 排序列表
    public final ArrayList<DonatorsCacheEntry> donators;
    /**
     * Holds Base64 donator entries under "don_" + id keys, read by getDonator and loadAllCached.
     */
    public final SharedPreferences donatorPrefs;
    /**
     * Holds Base64 user data under "user_" + id keys, read by getUserData and loadAllCached.
     */
    public final SharedPreferences userPrefs;
    /**
     * When set, parseSnapshot queues no prefs saves and scheduleSave flushes with zero delay.
     */
    public final AtomicBoolean persistDisabled = new AtomicBoolean(false);
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Time of the first element after the latest sort in addDonators; volatile so readers on other
     * threads see the update.
     */
    public volatile long topDonate = 0;
    /**
     * Single thread, so scheduled flushes run one at a time in scheduling order.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            new WriteThreadFactory());
    /**
     * The most recently scheduled flush; scheduleSave swaps in the new one and cancels the
     * previous one.
     */
    public final AtomicReference<ScheduledFuture<?>> pendingFlush = new AtomicReference<>();
    public final FirebaseFirestore firestore;
    public final WeakReference<Context> contextRef;

    /**
     * Null when the store could not be opened, in which case every mmap read and write is skipped.
     */
    public final DiskCache mmapStore;
    /**
     * Callers fall back to a fresh list when acquire returns null, and they clear lists before
     * releasing them.
     */
    public final ObjectPool<ByteArrayOutputStream> streamPool = new ObjectPool<>(8);
    public final ObjectPool<ArrayList<DonatorsCacheEntry>> listPool = new ObjectPool<>(4);

    public final PendingQueue entryQueue = new PendingQueue();
    /**
     * Reused buffer that flushPending clears and refills from entryQueue; a later value for the
     * same key overwrites an earlier one.
     */
    public final HashMap<String, String> pendingEntries = new HashMap<>();
    /**
     * Number of saves queued since the last flushPending; it drives the delay chosen in
     * scheduleSave.
     */
    public final AtomicInteger writeCount = new AtomicInteger(0);
    /**
     * Time of the save that brought writeCount to 1, used to measure the 600 ms window for the
     * second save.
     */
    public volatile long firstWriteTime = 0;

    public DonatorsCacheManager(@NonNull Context context,
                                @NonNull FirebaseFirestore firestore) {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        // The context is held only weakly; the prefs are obtained from it here, while the caller
        // still holds it.
        this.contextRef = new WeakReference<>(context);
        this.firestore = firestore;
        // LruCache counts entries by default, so these caches hold up to 512 donators and 256
        // users.
        this.donatorMemCache = new LruCache<>(512);
        this.userMemCache = new LruCache<>(256);
        this.donators = new ArrayList<>(512);
        this.donatorPrefs = context.getSharedPreferences("donators_cache", Context.MODE_PRIVATE);
        this.userPrefs = context.getSharedPreferences("donators_user_cache", Context.MODE_PRIVATE);
        this.executor = Executors.newFixedThreadPool(2);
        this.nativeAvailable = true;
        
        // MMAP 存储, 目录不可用时退回缓存目录
        DiskCache _store = null;
        try {
            File mmapDir = new File(context.getCacheDir(), "donators_mmap");
            // If the subdirectory neither exists nor can be created, the file goes straight into
            // the cache directory.
            if (!mmapDir.exists() && !mmapDir.mkdirs()) {
                mmapDir = context.getCacheDir();
            }
            File mmapFile = new File(mmapDir, "donators.bin");
            _store = new DiskCache(mmapFile.getPath());
        } catch (Exception e) {
            _store = null;
        }
        mmapStore = _store;
        
        try {
            // Prefills 8 streams of 2048 bytes and 4 lists of capacity 30; errors are ignored
            // because callers create their own objects when acquire returns null.
            for (int i = 0; i < 8; i++) {
                streamPool.release(new ByteArrayOutputStream(2048));
            }
            for (int i = 0; i < 4; i++) {
                listPool.release(new ArrayList<>(30)); // 预分配容量
            }
        } catch (Exception ignored) {
        }
        // Submitted last, so the task runs only after every field has been assigned.
        executor.submit(new CacheTask(this, 1));
    }

    /**
     * Merges new entries into the sorted list, dropping nulls, empty keys and ids already in
     * donatorIds. getDonator and loadAllCached also add to donatorIds, so an id first seen there
     * is not appended here. Example: entries [a, b, b] with a already known give toAdd = [b].
     */
    public final void addDonators(@NonNull ArrayList<DonatorsCacheEntry> entries) {
        if (entries.isEmpty()) return;
        
        // Returns null when the pool is empty, hence the fallback below.
        ArrayList<DonatorsCacheEntry> toAdd = listPool.acquire();
        if (toAdd == null) {
            toAdd = new ArrayList<>(30);
        }

        toAdd.clear();
        for (DonatorsCacheEntry e : entries) {
            if (e != null && !TextUtils.isEmpty(e.key)) {
                if (donatorIds.add(e.key)) {
                    toAdd.add(e);
                }
            }
        }
        
        if (!toAdd.isEmpty()) {
            writeLock.lock();
            try {
                donators.addAll(toAdd);
                // Full re-sort after appending; the count and topDonate are updated under the same
                // lock, so getPage never sees them out of step with the list.
                Collections.sort(donators, comparator);
                donatorCount.set(donators.size());
                if (!donators.isEmpty()) {
                    topDonate = donators.get(0).time;
                }
            } finally {
                writeLock.unlock();
            }
        }
        
        try {
            // Cleared before release so the pooled list keeps no references to entries.
            toAdd.clear();
            listPool.release(toAdd);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the page query with the highest donate first. When beforeTime is given, only
     * donations strictly below it are returned, so passing the last item's time fetches the next
     * page. A null limit leaves the query unlimited.
     */
    public final Query buildQuery(Integer limit, Long beforeTime) {
        Query query = firestore.collection("donators")
            .orderBy("donate", Query.Direction.DESCENDING);
        if (beforeTime != null) {
            query = query.whereLessThan("donate", beforeTime);
        }
        return (limit != null) ? query.limit(limit) : query;
    }

    /**
     * Drains entryQueue into pendingEntries and resets writeCount so the next save starts a new
     * burst. A CacheTask with mode 0 is passed on only when something was drained.
     */
    public final void flushPending() {
        pendingEntries.clear();
        KeyValue kv;
        while ((kv = entryQueue.poll()) != null) {
            pendingEntries.put(kv.key, kv.value);
        }
        writeCount.set(0);
        if (!pendingEntries.isEmpty()) {
            com.bumptech.glide.d_2.z(new CacheTask(this, 0));
        }
    }

    /**
     * Queues one prefs write and reschedules the flush; prefName is used only on the overflow
     * path.
     */
    public final void scheduleSave(@NonNull String key,
                                   @NonNull String value,
                                   @NonNull String prefName) {
        // 队列已满时直接异步写入
        if (!entryQueue.offer(new KeyValue(key, value))) {
            if (!executor.isShutdown()) {
                executor.execute(new PrefWriteTask(this, key, value, prefName, 0));
            }
            return;
        }
        
        // 计数器/原子时间戳
        final int count = writeCount.incrementAndGet();
        final long now = System.currentTimeMillis();
        if (count == 1) {
            firstWriteTime = now;
        }
        
        // 延迟: 停用持久化或 count>=5 为 0; count>=3 为 100ms; 首次 400ms; 600ms 内第二次 200ms; 其余为 0
        long delayMs = 0;
        if (!persistDisabled.get() && count < 5) {
            if (count >= 3) {
                delayMs = 100;
            } else if (count <= 1 || (now - firstWriteTime) <= 600) {
                delayMs = count == 2 ? 200 : 400;
            }
        }
        
        // 重新调度刷新, 取消上一次
        if (!scheduler.isShutdown()) {
            // Every save reschedules the flush. cancel(false) does not interrupt a flush that is
            // already running, so a burst of saves ends in one flush after the last save's delay.
            ScheduledFuture<?> future = scheduler.schedule(
                new CacheTask(this, 2), delayMs, TimeUnit.MILLISECONDS);
            ScheduledFuture<?> prev = pendingFlush.getAndSet(future);
            if (prev != null) {
                prev.cancel(false);
            }
        }
    }

    /**
     * Writes only valid users, under "user_" + id; errors are ignored and the other tiers are left
     * as they are.
     */
    public final void saveUserToDisk(@NonNull String userId, @NonNull UserData data) {
        // 写入 MMAP
        if (mmapStore != null && UserData.isValid(data)) {
            try {
                mmapStore.write("user_" + userId, data.toBytes());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * On UnsatisfiedLinkError or SecurityException the native tier is turned off for all later
     * calls; other exceptions only skip this write.
     */
    public final void cacheUserData(@NonNull String userId, @NonNull UserData data) {
        if (nativeAvailable && UserData.isValid(data)) {
            try {
                byte[] bytes = data.toBytes();
                cacheUserDataNative(userId, bytes);
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeAvailable = false;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes entry.serialized under "don_" + id with no validity check; write errors are ignored.
     */
    public final void saveDonatorToDisk(@NonNull String id, @NonNull DonatorsCacheEntry entry) {
        // 写入 MMAP
        if (mmapStore == null) return;
        try {
            mmapStore.write("don_" + id, entry.serialized);
        } catch (Exception ignored) {
        }
    }

    public final void cacheDonator(@NonNull String id, @NonNull DonatorsCacheEntry entry) {
        if (nativeAvailable && DonatorsCacheEntry.isValid(entry)) {
            try {
                cacheDonatorNative(id, entry.serialized);
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeAvailable = false;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Looks up a donator from the fastest tier to the slowest and copies a hit into every faster
     * tier. A native hit goes to memory; an mmap hit goes to memory and native; a prefs hit goes
     * to memory, native and mmap. Each hit also adds the id to donatorIds. Empty bytes, invalid
     * entries and parse errors count as misses, and the method returns null when no tier has a
     * valid entry.
     */
    public final DonatorsCacheEntry getDonator(String id) {
        // 边界检查
        if (TextUtils.isEmpty(id)) return null;
        
        // L1: 内存
        DonatorsCacheEntry memCached = donatorMemCache.get(id);
        if (memCached != null) {
            return memCached;
        }
        
        // L2: JNI
        DonatorsCacheEntry nativeCached = null;
        if (nativeAvailable) {
            try {
                byte[] nativeBytes = getDonatorNative(id);
                if (nativeBytes != null && nativeBytes.length > 0) {
                    nativeCached = DonatorsCacheEntry.deserialize(id, nativeBytes, this);
                    if (!DonatorsCacheEntry.isValid(nativeCached)) {
                        nativeCached = null;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                // The native tier is disabled for good, and this lookup carries on with mmap.
                nativeAvailable = false;
            } catch (Exception e) {
                nativeCached = null;
            }
        }
        if (nativeCached != null) {
            donatorMemCache.put(id, nativeCached);
            donatorIds.add(id);
            return nativeCached;
        }
        
        // L3: mmap
        DonatorsCacheEntry mmapCached = null;
        if (mmapStore != null) {
            try {
                byte[] mmapBytes = mmapStore.read("don_" + id);
                if (mmapBytes != null && mmapBytes.length > 0) {
                    mmapCached = DonatorsCacheEntry.deserialize(id, mmapBytes, this);
                    if (!DonatorsCacheEntry.isValid(mmapCached)) {
                        mmapCached = null;
                    }
                }
            } catch (Exception e) {
                mmapCached = null;
            }
        }
        if (mmapCached != null) {
            donatorMemCache.put(id, mmapCached);
            donatorIds.add(id);
            cacheDonator(id, mmapCached);
            return mmapCached;
        }
        
        // L4: SP (fallback)
        DonatorsCacheEntry spCached = null;
        try {
            String spEntry = donatorPrefs.getString("don_" + id, null);
            if (spEntry != null) {
                // Prefs hold Base64 text of the same serialized bytes that the mmap and native
                // tiers store.
                byte[] spBytes = Base64.decode(spEntry, Base64.DEFAULT);
                spCached = DonatorsCacheEntry.deserialize(id, spBytes, this);
                if (!DonatorsCacheEntry.isValid(spCached)) {
                    spCached = null;
                }
            }
        } catch (Exception e) {
            spCached = null;
        }
        if (spCached != null) {
            donatorMemCache.put(id, spCached);
            donatorIds.add(id);
            cacheDonator(id, spCached);
            saveDonatorToDisk(id, spCached);
            return spCached;
        }
        
        return null;
    }

    /**
     * Same four-tier lookup and promotion as getDonator, but for users under "user_" keys; it does
     * not touch donatorIds.
     */
    public final UserData getUserData(String userId) {
        // 边界检查
        if (TextUtils.isEmpty(userId)) return null;
        
        // L1: 内存
        UserData memUser = userMemCache.get(userId);
        if (memUser != null) {
            return memUser;
        }
        
        // L2: JNI
        UserData nativeUser = null;
        if (nativeAvailable) {
            try {
                byte[] nativeBytes = getUserDataNative(userId);
                if (nativeBytes != null && nativeBytes.length > 0) {
                    nativeUser = UserData.fromBytes(nativeBytes);
                    if (!UserData.isValid(nativeUser)) {
                        nativeUser = null;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeAvailable = false;
            } catch (Exception e) {
                nativeUser = null;
            }
        }
        if (nativeUser != null) {
            userMemCache.put(userId, nativeUser);
            return nativeUser;
        }
        
        // L3: mmap
        UserData mmapUser = null;
        if (mmapStore != null) {
            try {
                byte[] mmapBytes = mmapStore.read("user_" + userId);
                if (mmapBytes != null && mmapBytes.length > 0) {
                    mmapUser = UserData.fromBytes(mmapBytes);
                    if (!UserData.isValid(mmapUser)) {
                        mmapUser = null;
                    }
                }
            } catch (Exception e) {
                mmapUser = null;
            }
        }
        if (mmapUser != null) {
            userMemCache.put(userId, mmapUser);
            cacheUserData(userId, mmapUser);
            return mmapUser;
        }
        
        // L4: SP (fallback)
        UserData spUser = null;
        try {
            String spEntry = userPrefs.getString("user_" + userId, null);
            if (spEntry != null) {
                byte[] spBytes = Base64.decode(spEntry, Base64.DEFAULT);
                spUser = UserData.fromBytes(spBytes);
                if (!UserData.isValid(spUser)) {
                    spUser = null;
                }
            }
        } catch (Exception e) {
            spUser = null;
        }
        if (spUser != null) {
            userMemCache.put(userId, spUser);
            cacheUserData(userId, spUser);
            saveUserToDisk(userId, spUser);
            return spUser;
        }
        
        return null;
    }

    /**
     * Returns up to 15 entries starting at fromIndex, copied under the read lock. A start past the
     * end is clamped: with 40 entries, fromIndex 30 gives 10 items and fromIndex 50 gives none.
     * hasMore stays true at the end of the list until endReached is set, so reaching the list's
     * end alone does not end paging.
     */
    public final PageResult getPage(int fromIndex) {
        readLock.lock();
        try {
            int total = donators.size();
            int safeFrom = Math.min(fromIndex, total);
            int safeTo = Math.min(safeFrom + 15, total);
            
            ArrayList<DonatorEntry> page = new ArrayList<>(safeTo - safeFrom);
            for (int i = safeFrom; i < safeTo; i++) {
                DonatorsCacheEntry e = donators.get(i);
                if (e != null) {
                    // Copies each entry into a DonatorEntry, so the page holds no cache objects.
                    page.add(new DonatorEntry(e.key, e.donator, e.time));
                }
            }
            
            boolean hasMore = safeTo < total || !endReached.get();
            int totalCount = Math.max(donatorCount.get(), total);
            
            return new PageResult(page, hasMore);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Turns one document into a cache entry, returning null when the document does not map to
     * DonatorsClass or has no donate value. The document id also serves as the user id. The entry
     * is written to memory, native and mmap at once, and a prefs save is queued unless
     * persistDisabled is set. It is not added to the sorted list.
     */
    public final DonatorsCacheEntry parseSnapshot(@NonNull DocumentSnapshot doc) {
        final String id = doc.getId();
        final DonatorsClass donator = doc.toObject(DonatorsClass.class);
        final Long timestamp = doc.getLong("donate");
        if (donator == null || timestamp == null) return null;

        final String tName = doc.getString("user_name");
        final String tThumb = doc.getString("user_thumb");

        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(tName)) {
            // Thumbnails of 10 characters or fewer are stored as null.
            final String thumb = (!TextUtils.isEmpty(tThumb) && tThumb.length() > 10)
                ? tThumb : null;

            final UserData existing = userMemCache.get(id);
            // Compared only with the memory cache, so a user evicted from it is written to every
            // tier again.
            final boolean userChanged = (existing == null || !existing.matches(tName, thumb));
            if (userChanged) {
                final UserData newUser = new UserData(tName, thumb);
                userMemCache.put(id, newUser);
                cacheUserData(id, newUser);
                saveUserToDisk(id, newUser);

                if (!persistDisabled.get() && UserData.isValid(newUser)) {
                    scheduleSave(KeyUtils.concat("user_", id),
                        Base64.encodeToString(newUser.toBytes(), Base64.DEFAULT),
                        "user");
                }
            }
        }

        final DonatorsCacheEntry entry = new DonatorsCacheEntry(id, donator, timestamp, this);
        donatorMemCache.put(id, entry);
        cacheDonator(id, entry);
        saveDonatorToDisk(id, entry);

        if (!persistDisabled.get()) {
            scheduleSave(KeyUtils.concat("don_", id),
                Base64.encodeToString(entry.serialized, Base64.DEFAULT),
                "don");
        }
        return entry;
    }

    /**
     * Parses every document and returns one DonatorEntry per parsed document, in document order.
     * The parsed batch is merged into the sorted list through addDonators, which drops ids already
     * known. The pooled batch list is cleared and released in the finally block even if parsing
     * throws.
     */
    public final ArrayList<DonatorEntry> parseSnapshots(
            @NonNull List<DocumentSnapshot> docs) {
        final ArrayList<DonatorEntry> items = new ArrayList<>(docs.size());
        final ArrayList<DonatorsCacheEntry> cacheBatch = listPool.acquire();
        final ArrayList<DonatorsCacheEntry> batch = cacheBatch != null
            ? cacheBatch : new ArrayList<>(30);
        batch.clear();
        try {
            for (final DocumentSnapshot doc : docs) {
                final DonatorsCacheEntry e = parseSnapshot(doc);
                if (e == null) continue;
                items.add(new DonatorEntry(e.key, e.donator, e.time));
                batch.add(e);
            }
            if (!batch.isEmpty()) {
                addDonators(batch);
            }
        } finally {
            batch.clear();
            try {
                listPool.release(batch);
            } catch (Exception ignored) {
            }
        }
        return items;
    }

    /**
     * Rebuilds cached state from storage. It first fills userMemCache from userPrefs, then
     * collects the donators the native tier reports through getDonator, which may fall back to
     * slower tiers. It then adds prefs "don_" entries not yet collected, writing each one to
     * memory, native and mmap. The result comes in HashMap order, unsorted, and the sorted list is
     * left untouched.
     */
    @NonNull
    public final ArrayList<DonatorsCacheEntry> loadAllCached() {
        final Map<String, ?> allEntries = donatorPrefs.getAll();
        HashMap<String, DonatorsCacheEntry> uniqueEntries = new HashMap<>(
                Math.max(allEntries.size(), 32) * 2);
        
        final Map<String, ?> userEntries = userPrefs.getAll();
        for (Map.Entry<String, ?> entry : userEntries.entrySet()) {
            if (!entry.getKey().startsWith("user_")) continue;
            // substring(5) strips the "user_" prefix; substring(4) below strips "don_".
            String uid = entry.getKey().substring(5);
            if (userMemCache.get(uid) != null) continue; // 已在内存
            try {
                Object val = entry.getValue();
                if (val instanceof String) {
                    byte[] bytes = Base64.decode((String) val, Base64.DEFAULT);
                    UserData user = UserData.fromBytes(bytes);
                    if (UserData.isValid(user)) {
                        userMemCache.put(uid, user);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        
        if (nativeAvailable) {
            try {
                String[] nativeIds = getAllCachedDonatorIds();
                if (nativeIds != null) {
                    for (String id : nativeIds) {
                        DonatorsCacheEntry ne = getDonator(id);
                        if (ne != null) {
                            uniqueEntries.put(id, ne);
                        }
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                nativeAvailable = false;
            } catch (Exception ignored) {
            }
        }
        
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (!entry.getKey().startsWith("don_")) continue;
            String id = entry.getKey().substring(4);
            if (uniqueEntries.containsKey(id)) continue;
            try {
                Object val = entry.getValue();
                if (val instanceof String) {
                    byte[] bytes = Base64.decode((String) val, Base64.DEFAULT);
                    DonatorsCacheEntry donatorEntry = DonatorsCacheEntry.deserialize(id, bytes, this);
                    if (DonatorsCacheEntry.isValid(donatorEntry)) {
                        uniqueEntries.put(id, donatorEntry);
                        donatorMemCache.put(id, donatorEntry);
                        donatorIds.add(id);
                        cacheDonator(id, donatorEntry);
                        saveDonatorToDisk(id, donatorEntry);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        
        return new ArrayList<>(uniqueEntries.values());
    }

    // JNI 
    private native void cacheDonatorNative(@NonNull String id, @NonNull byte[] data);
    private native byte[] getDonatorNative(@NonNull String id);
    private native String[] getAllCachedDonatorIds();
    private native void cacheUserDataNative(@NonNull String id, @NonNull byte[] data);
    private native byte[] getUserDataNative(@NonNull String id);
}

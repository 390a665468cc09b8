/*
 * Caches blocked-user entries and user name/thumbnail data for one owner id across four tiers: an
 * in-memory LRU, a native library, a file-backed disk cache and SharedPreferences. Reads try the
 * tiers fastest first and copy a hit from a slower tier into the faster ones, with undecodable or
 * invalid data treated as a miss. Firestore snapshots enter through addSnapshots and fromSnapshot,
 * which fill the memory, native and disk tiers and, unless suppressWrites is set, queue a Base64
 * preference write through scheduleWrite. blockList holds the deduplicated entries that
 * getBlockPage serves in pages of 15 under a read/write lock. Once a native call throws
 * UnsatisfiedLinkError or SecurityException (in getAllBlocks only UnsatisfiedLinkError),
 * nativeEnabled drops to false and the native tier is skipped from then on.
 */
package com.chat.chinadating.Blocks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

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

import app.blocks.BlockItem;
import util.CacheUtils;
import androidx.collection.LruCache;
import pool.ObjectPool;
import queue.PendingQueue;
import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import storage.UserData;
import keys.KeyUtils;

final class BlocksCacheManager {
    public static final int DEFAULT_FLAGS = 0;
    public volatile boolean nativeEnabled;

    public final ExecutorService ioExecutor;
    public final ScheduledExecutorService scheduler;
    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;
    /**
     * Ids already appended by addBlocks. getBlock and getAllBlocks also add ids here, so a block
     * first loaded through them is skipped by a later addBlocks and does not enter blockList.
     */
    public final Set<String> knownBlockIds = CacheUtils.newConcurrentSet(0.75F, 1000, 4);
    /**
     * Set to blockList's size under the write lock after each append in addBlocks.
     */
    public final AtomicInteger cachedCount = new AtomicInteger(0);
    /**
     * While false, getBlockPage reports more pages even once the end of blockList is reached.
     */
    public final AtomicBoolean exhausted = new AtomicBoolean(false);
    public final ConcurrentHashMap<Integer, io.reactivex.rxjava3.subjects.CompletableSubject> pending = new ConcurrentHashMap<>();
    public final CountDownLatch initLatch = new CountDownLatch(1);
    public final WeakReference<Context> contextRef;
    public final SharedPreferences blockPrefs, userPrefs;
    public final String userId;
    public final FirebaseFirestore firestore;

    /**
     * When true, updateUser and fromSnapshot queue no preference writes, and scheduleWrite uses a
     * zero flush delay.
     */
    public final AtomicBoolean suppressWrites = new AtomicBoolean(false);
    /**
     * BlocksPageObserver sets this with compareAndSet before subscribing and clears it in run, so
     * only one observeBlocks subscription is active at a time.
     */
    public final AtomicBoolean subscribing = new AtomicBoolean(false);
    public final LruCache blockCache;
    public final LruCache userCache;
    public final ArrayList<BlockEntry> blockList;
    public final DiskCache diskCache;
    public final ObjectPool bufferPool = new ObjectPool(8);
    public final ObjectPool listPool = new ObjectPool(4);
    public final PendingQueue writeQueue = new PendingQueue();
    /**
     * Filled only by flushPendingWrites; cleared at the start of each drain.
     */
    public final HashMap<String, String> pendingWrites = new HashMap<>();
    /**
     * Writes queued since the last drain; scheduleWrite derives its flush delay from it and
     * flushPendingWrites resets it to zero.
     */
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Latest scheduled flush, kept so the next scheduleWrite can cancel it.
     */
    public final AtomicReference<ScheduledFuture<?>> pendingFlush = new AtomicReference<>();
    /**
     * Time of the first write in the current burst; scheduleWrite compares against it.
     */
    public volatile long lastBurstTime = 0;
    /**
     * Ids getAllBlocks must leave out; restored from the "deleted_ids" preference in the
     * constructor and pruned in getAllBlocks.
     */
    public final Set<String> deletedIds = CacheUtils.newConcurrentSet(0.75F, 16, 2);

    static {
        // A load failure is ignored; native methods then throw UnsatisfiedLinkError, which the
        // callers catch to switch nativeEnabled off.
        try {
            System.loadLibrary("blocks-native");
        } catch (Throwable ignored) {
        }
    }

    public BlocksCacheManager(Context context, FirebaseFirestore firestore, String userId) {
        ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
        this.readLock = rwLock.readLock();
        this.writeLock = rwLock.writeLock();
        this.userId = userId;
        this.contextRef = new WeakReference<>(context);
        this.firestore = firestore;
        this.blockCache = new LruCache(512);
        this.userCache = new LruCache(256);
        this.blockList = new ArrayList<>(512);
        // Both preference files are opened per owner id, so different users never share stored
        // blocks or user data.
        this.blockPrefs = CacheUtils.getPrefs("blocks_cache_", userId, context, 0);
        this.userPrefs = CacheUtils.getPrefs("block_user_cache_", userId, context, 0);
        this.ioExecutor = Executors.newFixedThreadPool(2);
        this.scheduler = Executors.newSingleThreadScheduledExecutor(new WriteThreadFactory());

        this.nativeEnabled = true;

        // Stays null if any step throws; every disk read and write checks for null first.
        DiskCache tempDiskCache = null;
        try {
            Context ctx = context;
            File dir = new File(ctx.getCacheDir(), "blocks_mmap");
            // Falls back to the plain cache directory when the subdirectory is missing and cannot
            // be created.
            if (!dir.exists() && !dir.mkdirs()) {
                dir = ctx.getCacheDir();
            }
            tempDiskCache = new DiskCache(new File(dir, "blocks_" + userId + ".bin").getPath());
        } catch (Exception ignored) {
        }
        this.diskCache = tempDiskCache;

        // Pre-fills the pools with 8 buffers of 2048 bytes and 4 lists of capacity 30, the sizes
        // both pools were built with.
        try {
            for (int i = 0; i < 8; i++) {
                bufferPool.release(new ByteArrayOutputStream(2048));
            }
            for (int i = 0; i < 4; i++) {
                listPool.release(new ArrayList<>(30));
            }
        } catch (Exception ignored) {
        }

        try {
            // Restores the deletion set before the background task below starts.
            deletedIds.addAll(blockPrefs.getStringSet("deleted_ids", Collections.emptySet()));
        } catch (Exception ignored) {
        }

        // Submitted last, so task 1 on the IO pool runs only after every field is assigned.
        ioExecutor.submit(new CacheTask(this, 1));
    }

    /**
     * Every native call is keyed by the owner id plus a block or user id.
     */
    private native byte[] getBlockNative(String userId, String blockId);

    private native String[] getAllCachedBlockIds(String userId);

    private native void cacheBlockNative(String userId, String blockId, byte[] payload);

    private native byte[] getUserDataNative(String userId, String blockId);

    private native void cacheUserDataNative(String userId, String blockId, byte[] payload);

    /**
     * Appends entries whose userId is non-empty and not yet known, keyed by userId. Example: [A,
     * B, A] with none known appends A and B, rejects the second A because knownBlockIds.add
     * returns false, and sets cachedCount to the new size.
     */
    public final void addBlocks(ArrayList<BlockEntry> blocks) {
        if (blocks.isEmpty()) return;

        // Borrows a scratch list and falls back to a new one when the pool is empty.
        ArrayList<BlockEntry> toAdd = (ArrayList<BlockEntry>) listPool.acquire();
        if (toAdd == null) toAdd = new ArrayList<>(30);
        toAdd.clear();

        for (BlockEntry block : blocks) {
            if (block != null && !TextUtils.isEmpty(block.userId) && knownBlockIds.add(block.userId)) {
                toAdd.add(block);
            }
        }

        if (!toAdd.isEmpty()) {
            // The write lock is taken only when there is something to append.
            writeLock.lock();
            try {
                blockList.addAll(toAdd);
                cachedCount.set(blockList.size());
            } finally {
                writeLock.unlock();
            }
        }

        // Cleared before release so the pooled list keeps no entry references.
        toAdd.clear();
        try {
            listPool.release(toAdd);
        } catch (Exception ignored) {
        }
    }

    /**
     * Merges new name and thumbnail with the cached pair and writes only when the result differs.
     * Example: cached (Ann, t1) and call (id, "", "t2") gives (Ann, t2), which is stored; call
     * (id, "Ann", "thumb") merges back to (Ann, t1), matches, and returns without writing.
     */
    public final void updateUser(String userId, String userName, String userThumb) {
        if (TextUtils.isEmpty(userId)) return;

        if (TextUtils.isEmpty(userName)) userName = null;
        // The literal "thumb" counts as no thumbnail.
        if (TextUtils.isEmpty(userThumb) || "thumb".equals(userThumb)) userThumb = null;

        if (userName == null && userThumb == null) return;

        UserData existing = (UserData) userCache.get(userId);
        if (existing != null) {
            if (userName == null) userName = existing.name;
            if (userThumb == null) userThumb = existing.thumb;
        }

        if (existing != null && existing.matches(userName, userThumb)) return;

        UserData userData = new UserData(userName, userThumb);
        userCache.put(userId, userData);
        saveUserNative(userId, userData);
        saveUserToDisk(userId, userData);

        // Only valid data goes to preferences; the native and disk writes above check validity
        // themselves.
        if (!suppressWrites.get() && UserData.isValid(userData)) {
            byte[] payload = userData.toBytes();
            scheduleWrite(KeyUtils.concat("user_", userId), Base64.encodeToString(payload, DEFAULT_FLAGS), "user");
        }
    }

    /**
     * Drains the write queue into pendingWrites, so a later value for the same key replaces an
     * earlier one. Resetting pendingCount makes the next scheduleWrite start a new burst, and task
     * 0 is handed off only when something was drained.
     */
    public final void flushPendingWrites() {
        pendingWrites.clear();
        KeyValue pair;
        while ((pair = (KeyValue) writeQueue.poll()) != null) {
            pendingWrites.put(pair.key, pair.value);
        }
        pendingCount.set(0);

        if (!pendingWrites.isEmpty()) {
            com.bumptech.glide.d_2.z(new CacheTask(this, 0));
        }
    }

    // Looks up memory, then native, then disk, then preferences, back-filling the faster caches.
    public final BlockEntry getBlock(String blockId) {
        // A native failure from a missing library or denied access disables the native tier for
        // all later calls; any other exception only counts as a miss for this tier.
        if (TextUtils.isEmpty(blockId)) return null;

        BlockEntry block = (BlockEntry) blockCache.get(blockId);
        if (block != null) return block;

        if (nativeEnabled) {
            try {
                byte[] data = getBlockNative(userId, blockId);
                if (data != null && data.length > 0) {
                    block = BlockEntry.decode(blockId, data, this);
                    if (!BlockEntry.isValid(block)) block = null;
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
                block = null;
            } catch (Exception ignored) {
                block = null;
            }
        }

        if (block != null) {
            blockCache.put(blockId, block);
            knownBlockIds.add(blockId);
            return block;
        }

        block = null;
        if (diskCache != null) {
            try {
                byte[] data = diskCache.read("block_" + blockId);
                if (data != null && data.length > 0) {
                    block = BlockEntry.decode(blockId, data, this);
                    if (!BlockEntry.isValid(block)) block = null;
                }
            } catch (Exception ignored) {
                block = null;
            }
        }

        // A disk hit is copied to memory and native storage; it is already on disk, and
        // preferences are left as they are.
        if (block != null) {
            blockCache.put(blockId, block);
            knownBlockIds.add(blockId);
            saveBlockNative(blockId, block);
            return block;
        }

        block = null;
        try {
            String blob = blockPrefs.getString("block_" + blockId, null);
            if (blob != null) {
                block = BlockEntry.decode(blockId, Base64.decode(blob, DEFAULT_FLAGS), this);
                if (!BlockEntry.isValid(block)) block = null;
            }
        } catch (Exception ignored) {
            block = null;
        }

        // A preference hit is the slowest case and is copied into all three faster tiers.
        if (block != null) {
            blockCache.put(blockId, block);
            knownBlockIds.add(blockId);
            saveBlockNative(blockId, block);
            saveBlockToDisk(blockId, block);
            return block;
        }

        return null;
    }

    /**
     * Returns up to 15 entries starting at offset; null entries are skipped, so a page can hold
     * fewer. Example: with 40 entries, offset 30 gives indices 30 to 39 and offset 50 clamps start
     * and end to 40, giving an empty page.
     */
    public final PageResult getBlockPage(int offset) {
        readLock.lock();
        ArrayList<BlockItem> items;
        boolean hasMore;
        try {
            int size = blockList.size();
            int start = Math.min(offset, size);
            int actualLimit = 15;
            int end = Math.min(start + actualLimit, size);

            items = new ArrayList<>(end - start);
            for (int i = start; i < end; i++) {
                BlockEntry block = blockList.get(i);
                if (block != null) {
                    items.add(new BlockItem(block.userId, block.block));
                }
            }
            // More pages exist while entries remain past this page or exhausted is still false.
            hasMore = end < size || !exhausted.get();
        } finally {
            readLock.unlock();
        }

        int total = Math.max(cachedCount.get(), blockList.size());
        return new PageResult(items, hasMore);
    }

    // Looks up memory, then native, then disk, then preferences, back-filling the faster caches.
    public final UserData getUserData(String userId) {
        if (TextUtils.isEmpty(userId)) return null;

        UserData data = (UserData) userCache.get(userId);
        if (data != null) return data;

        if (nativeEnabled) {
            try {
                // The field this.userId is the owner key; the parameter userId, which shadows it,
                // is the user being looked up.
                byte[] nativeData = getUserDataNative(this.userId, userId);
                if (nativeData != null && nativeData.length > 0) {
                    data = UserData.fromBytes(nativeData);
                    if (!UserData.isValid(data)) data = null;
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
                data = null;
            } catch (Exception ignored) {
                data = null;
            }
        }

        if (data != null) {
            userCache.put(userId, data);
            return data;
        }

        data = null;
        if (diskCache != null) {
            try {
                byte[] diskData = diskCache.read("user_" + userId);
                if (diskData != null && diskData.length > 0) {
                    data = UserData.fromBytes(diskData);
                    if (!UserData.isValid(data)) data = null;
                }
            } catch (Exception ignored) {
                data = null;
            }
        }

        // A disk hit is copied to memory and native storage only.
        if (data != null) {
            userCache.put(userId, data);
            saveUserNative(userId, data);
            return data;
        }

        data = null;
        try {
            String blob = userPrefs.getString("user_" + userId, null);
            if (blob != null) {
                data = UserData.fromBytes(Base64.decode(blob, DEFAULT_FLAGS));
                if (!UserData.isValid(data)) data = null;
            }
        } catch (Exception ignored) {
            data = null;
        }

        // A preference hit is copied into memory, native and disk.
        if (data != null) {
            userCache.put(userId, data);
            saveUserNative(userId, data);
            saveUserToDisk(userId, data);
            return data;
        }

        return null;
    }

    /**
     * Collects every stored, non-deleted block. It first warms userCache from "user_" preference
     * entries, then loads native-listed ids through getBlock, which walks all tiers, then decodes
     * "block_" preference entries not yet collected and back-fills them into every faster tier.
     */
    public final ArrayList<BlockEntry> getAllBlocks() {
        Map<String, ?> allPrefs = blockPrefs.getAll();
        // Map capacity is twice the larger of the entry count and 32: 10 entries give 64, 100 give
        // 200.
        int size = Math.max(allPrefs.size(), 32) * 2;

        HashMap<String, BlockEntry> blocks = new HashMap<>(size);
        // Ids the native tier reports, deleted or not; used only to decide which deletions to
        // keep.
        Set<String> storedIds = new HashSet<>();

        Map<String, ?> userPrefsMap = userPrefs.getAll();
        for (Map.Entry<String, ?> entry : userPrefsMap.entrySet()) {
            if (!entry.getKey().startsWith("user_")) continue;
            // substring(5) strips the "user_" prefix to get the user id.
            String uid = entry.getKey().substring(5);
            if (userCache.get(uid) != null) continue;

            try {
                if (entry.getValue() instanceof String) {
                    UserData ud = UserData.fromBytes(Base64.decode((String) entry.getValue(), DEFAULT_FLAGS));
                    if (UserData.isValid(ud)) {
                        userCache.put(uid, ud);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Native cache
        if (nativeEnabled) {
            try {
                String[] ids = getAllCachedBlockIds(userId);
                if (ids != null) {
                    for (String id : ids) {
                        storedIds.add(id);
                        if (!deletedIds.contains(id)) {
                            BlockEntry b = getBlock(id);
                            if (b != null) blocks.put(id, b);
                        }
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                // Here only a missing library disables the native tier; any other exception just
                // skips it.
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        // SharedPreferences
        for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            if (!entry.getKey().startsWith("block_")) continue;
            // substring(6) strips the "block_" prefix.
            String blockId = entry.getKey().substring(6);
            if (blocks.containsKey(blockId) || deletedIds.contains(blockId)) continue;

            try {
                if (entry.getValue() instanceof String) {
                    BlockEntry be = BlockEntry.decode(blockId, Base64.decode((String) entry.getValue(), DEFAULT_FLAGS), this);
                    if (BlockEntry.isValid(be)) {
                        blocks.put(blockId, be);
                        blockCache.put(blockId, be);
                        knownBlockIds.add(blockId);
                        saveBlockNative(blockId, be);
                        saveBlockToDisk(blockId, be);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Drops deletion marks that no tier still needs. Example: deletedIds {x, y}, native lists
        // x, preferences hold neither "block_x" nor "block_y": y is removed, x stays, and the set
        // is saved because it changed.
        if (!deletedIds.isEmpty()) {
            boolean changed = false;
            for (Iterator<String> it = deletedIds.iterator(); it.hasNext(); ) {
                String deletedId = it.next();
                if (!storedIds.contains(deletedId) && !allPrefs.containsKey("block_" + deletedId)) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) {
                blockPrefs.edit().putStringSet("deleted_ids", new HashSet<>(deletedIds)).apply();
            }
        }

        // Order follows the HashMap, not blockList.
        return new ArrayList<>(blocks.values());
    }

    /**
     * Maps one document, keyed by its document id, into a cached entry after updating that user's
     * name and thumbnail from its fields. It does not touch blockList or knownBlockIds;
     * addSnapshots does that through addBlocks. Returns null when the document maps to no object.
     */
    public final BlockEntry fromSnapshot(DocumentSnapshot doc) {
        String id = doc.getId();
        BlockClass b = doc.toObject(BlockClass.class);
        if (b != null) {
            updateUser(id, doc.getString("user_name"), doc.getString("user_thumb"));
            BlockEntry be = new BlockEntry(id, b, this);
            blockCache.put(id, be);
            saveBlockNative(id, be);
            saveBlockToDisk(id, be);

            if (!suppressWrites.get()) {
                byte[] payload = be.payload;
                scheduleWrite(KeyUtils.concat("block_", id), Base64.encodeToString(payload, DEFAULT_FLAGS), "block");
            }
            return be;
        }
        return null;
    }

    /**
     * Returns one item per mappable snapshot, in snapshot order, even when addBlocks then skips an
     * id it already knows. addBlocks borrows a second pooled list while this one is held.
     */
    public final ArrayList<BlockItem> addSnapshots(List<DocumentSnapshot> snaps) {
        ArrayList<BlockItem> items = new ArrayList<>(snaps.size());
        ArrayList<BlockEntry> toAdd = (ArrayList<BlockEntry>) listPool.acquire();
        if (toAdd == null) toAdd = new ArrayList<>(30);
        toAdd.clear();

        try {
            for (DocumentSnapshot doc : snaps) {
                BlockEntry be = fromSnapshot(doc);
                if (be != null) {
                    items.add(new BlockItem(be.userId, be.block));
                    toAdd.add(be);
                }
            }
            if (!toAdd.isEmpty()) addBlocks(toAdd);
        } finally {
            toAdd.clear();
            try {
                listPool.release(toAdd);
            } catch (Exception ignored) {
            }
        }
        return items;
    }

    /**
     * Writes nothing without a disk cache; write errors are swallowed.
     */
    public final void saveBlockToDisk(String blockId, BlockEntry block) {
        if (diskCache == null) return;
        try {
            diskCache.write("block_" + blockId, block.payload);
        } catch (Exception ignored) {
        }
    }

    /**
     * Invalid entries are never sent to the native tier.
     */
    public final void saveBlockNative(String blockId, BlockEntry block) {
        if (nativeEnabled && BlockEntry.isValid(block)) {
            try {
                cacheBlockNative(this.userId, blockId, block.payload);
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Invalid data and a missing disk cache both skip the write.
     */
    public final void saveUserToDisk(String userId, UserData data) {
        if (diskCache == null || !UserData.isValid(data)) return;
        try {
            diskCache.write("user_" + userId, data.toBytes());
        } catch (Exception ignored) {
        }
    }

    /**
     * Link and security errors switch the native tier off; other errors are swallowed.
     */
    public final void saveUserNative(String userId, UserData data) {
        if (nativeEnabled && UserData.isValid(data)) {
            try {
                cacheUserDataNative(this.userId, userId, data.toBytes());
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }
    }

    // Queues a preference write; when the queue rejects it, the write runs directly on the IO pool.
    // Otherwise a single delayed flush is (re)scheduled, with the delay depending on the burst size.
    public final void scheduleWrite(String key, String value, String prefName) {
        if (!writeQueue.offer(new KeyValue(key, value))) {
            // When the IO pool is shut down, the rejected write is not performed.
            if (!ioExecutor.isShutdown()) {
                ioExecutor.execute(new PrefWriteTask(this, key, value, prefName, 0));
            }
            return;
        }

        // Delay by count of writes since the last drain: 1 gives 400 ms, 2 gives 200 ms if within
        // 600 ms of the burst start (else 0), 3 or 4 give 100 ms, 5 or more give 0. Example:
        // writes at 0, 300 and 350 ms wait 400, 200 and 100 ms.
        int count = pendingCount.incrementAndGet();
        long now = System.currentTimeMillis();
        long delay = 0;

        // The first write of a burst stamps the time later writes are measured from.
        if (count == 1) lastBurstTime = now;

        if (!suppressWrites.get() && count < 5) {
            if (count >= 3) {
                delay = 100;
            } else if (count <= 1 || now - lastBurstTime <= 600) {
                delay = count == 2 ? 200 : 400;
            }
        }

        if (!scheduler.isShutdown()) {
            // Each call schedules a fresh flush and cancels the previous one; cancel(false) lets a
            // flush already running finish.
            ScheduledFuture<?> future = scheduler.schedule(new CacheTask(this, 2), delay, TimeUnit.MILLISECONDS);
            ScheduledFuture<?> old = pendingFlush.getAndSet(future);
            if (old != null) old.cancel(false);
        }
    }
}

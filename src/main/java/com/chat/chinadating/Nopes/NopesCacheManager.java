/*
 * Keeps a user's list of "nopes" in memory, newest first, and backs each entry and each user's
 * name and thumbnail with four tiers: in-memory LRU caches, a native library, a DiskCache file and
 * SharedPreferences. Firestore documents enter through addSnapshots, which maps each one with
 * fromSnapshot, writes it to the tiers and merges the batch into nopeList under the write lock.
 * getNopesPage reads slices of that list under the read lock. getNope and getUserData fall back
 * tier by tier and fill the faster tiers on a hit. Preference writes are batched by scheduleWrite
 * and drained by flushPending, and a native call that throws a link error turns native use off for
 * this instance.
 */
package com.chat.chinadating.Nopes;

import keys.KeyUtils;

import com.google.firebase.Timestamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.LruCache;

import callbacks.CacheListener;

import items.NopeItem;

import pool.ObjectPool;

import queue.PendingQueue;

import io.reactivex.rxjava3.subjects.CompletableSubject;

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

final class NopesCacheManager {

    static {
        // A load failure is swallowed; the first native call then throws UnsatisfiedLinkError,
        // which the callers catch to clear nativeEnabled.
        try {
            System.loadLibrary("nopes-native");
        } catch (Throwable ignored) {}
    }

    /**
     * BATCH_SIZE is the page width of the index (position i lies on page i / 30) and the starting
     * capacity of pooled lists; INITIAL_PAGE_SIZE is how many entries getNopesPage returns per
     * call.
     */
    private static final int BATCH_SIZE = 30, INITIAL_PAGE_SIZE = 15, BUFFER_POOL_SIZE = 8, LIST_POOL_SIZE = 4;
    /**
     * Milliseconds used by scheduleWrite: the wait for the third and fourth queued write, and the
     * age of a burst past which a second write is flushed at once.
     */
    private static final long DEBOUNCE_DELAY_MS = 100, HIGH_FREQUENCY_THRESHOLD_MS = 600;
    public static final NopesComparator COMPARATOR = new NopesComparator();
    /**
     * Preference keys: the stored set of deleted ids, and the prefixes put before an id for user
     * data and for nope entries; DiskCache uses the same prefixed keys.
     */
    private static final String PREF_DELETED_IDS = "deleted_ids", PREF_PREFIX_USER = "user_", PREF_PREFIX_NOPE = "nope_";

    public final String userId;
    public final WeakReference<Context> contextRef;
    public final FirebaseFirestore firestore;
    public final LruCache<String, CacheEntry> nopeCache;
    public final LruCache<String, storage.UserData> userCache;

    public final AtomicInteger size;
    public final AtomicBoolean loading;

    public volatile CacheListener listener;
    public volatile Timestamp latestTimestamp;

    /**
     * Subjects keyed by int; cancelTask removes one and completes it.
     */
    public final ConcurrentHashMap<Integer, CompletableSubject> pendingTasks;
    public final CountDownLatch readyLatch;
    public final AtomicBoolean paused;
    public final SharedPreferences nopePrefs, userPrefs;
    public final ScheduledExecutorService scheduler;
    public final AtomicReference<ScheduledFuture<?>> scheduledWrite;
    public final ObjectPool<ByteArrayOutputStream> nopeBufferPool;
    public final ObjectPool<ArrayList<CacheEntry>> listPool;

    /**
     * Loaded from nopePrefs at construction; loadAllCached skips these ids and keeps only those
     * still found in a store.
     */
    public final Set<String> deletedIds;
    /**
     * Set true at construction even if the library failed to load, and cleared for good once a
     * native call throws a link error.
     */
    public volatile boolean nativeEnabled;
    public final app.chat.DiskCache diskCache;

    public NopesCacheManager(Context context, FirebaseFirestore firestore, String userId) {
        // One lock pair guards structural changes to nopeList: addNopes takes the write lock,
        // getNopesPage the read lock.
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        this.nopeList = new ArrayList<>(512);
        this.size = new AtomicInteger(0);
        this.loading = new AtomicBoolean(false);
        this.pendingTasks = new ConcurrentHashMap<>();
        this.readyLatch = new CountDownLatch(1);
        this.paused = new AtomicBoolean(false);
        // The scheduler runs only the delayed flush tasks, while the two-thread executor below
        // runs the start-up task and direct preference writes.
        this.scheduler = Executors.newSingleThreadScheduledExecutor(new NopesThreadFactory());
        this.scheduledWrite = new AtomicReference<>();
        this.nopeBufferPool = new ObjectPool<>(BUFFER_POOL_SIZE);
        this.listPool = new ObjectPool<>(LIST_POOL_SIZE);
        this.pendingWrites = new PendingQueue();
        this.deletedIds = util.CacheUtils.newConcurrentSet(0.75f, 16, 2);

        this.userId = userId;
        this.contextRef = new WeakReference<>(context);
        this.firestore = firestore;
        this.nopeCache = new LruCache<>(512);
        this.userCache = new LruCache<>(256);
        this.nopePrefs = util.CacheUtils.getPrefs("nopes_cache_", userId, context, 0);
        this.userPrefs = util.CacheUtils.getPrefs("nope_user_cache_", userId, context, 0);

        ExecutorService tempExecutor = Executors.newFixedThreadPool(2);
        this.executor = tempExecutor;

        this.nativeEnabled = true;

        app.chat.DiskCache tempDiskCache;
        try {
            // Entries live in cacheDir/nopes_mmap/nopes_<userId>.bin; if that folder cannot be
            // made, the file goes straight into cacheDir.
            File baseDir = new File(context.getCacheDir(), "nopes_mmap");
            if (!baseDir.exists() && !baseDir.mkdirs()) baseDir = context.getCacheDir();
            File cacheFile = new File(baseDir, "nopes_" + userId + ".bin");
            tempDiskCache = new app.chat.DiskCache(cacheFile.getPath());
        } catch (Exception e) {
            // A null diskCache switches the disk tier off; every method that uses it checks for
            // null first.
            tempDiskCache = null;
        }
        this.diskCache = tempDiskCache;

        try {
            // Pools are pre-filled with 8 streams of 2048 bytes and 4 lists of capacity 30 so
            // early acquire calls need not allocate.
            for (int i = 0; i < BUFFER_POOL_SIZE; i++) nopeBufferPool.release(new ByteArrayOutputStream(2048));
            for (int i = 0; i < LIST_POOL_SIZE; i++) listPool.release(new ArrayList<>(BATCH_SIZE));
        } catch (Exception ignored) {}

        try {
            deletedIds.addAll(nopePrefs.getStringSet(PREF_DELETED_IDS, Collections.emptySet()));
        } catch (Exception ignored) {}

        // Submitted last so that every field, including diskCache and the restored deletedIds, is
        // set before the task can use this.
        tempExecutor.submit(new CacheTask(this, 0));
    }

    // Merges two time-ordered lists into out; returns the lowest page that received an incoming entry, or 0.
    public static int mergeSorted(ArrayList<CacheEntry> existing, int oldSize, ArrayList<CacheEntry> incoming, int newSize, ArrayList<CacheEntry> out) {
        int i = 0, j = 0, firstChangedPage = Integer.MAX_VALUE;
        // Both inputs run newest first; on equal times the existing entry goes first, and entries
        // with a null time sink below all timed ones. Example: with 70 existing entries and one
        // incoming entry that belongs after 45 of them, out.size() is 45 at that point, so page 45
        // / 30 = 1 is returned.
        while (i < oldSize && j < newSize) {
            CacheEntry e1 = existing.get(i), e2 = incoming.get(j);
            if (e1 != null && e1.time != null && (e2.time == null || e1.time.compareTo(e2.time) >= 0)) { out.add(e1); i++; }
            else {
                // Pages only grow as out fills, so the first incoming entry fixes the minimum;
                // once it is page 0 no later check can lower it.
                if (firstChangedPage > 0) { final int p = out.size() / BATCH_SIZE; if (p < firstChangedPage) firstChangedPage = p; }
                out.add(e2); j++;
            }
        }
        while (i < oldSize) out.add(existing.get(i++));
        while (j < newSize) {
            if (firstChangedPage > 0) { final int p = out.size() / BATCH_SIZE; if (p < firstChangedPage) firstChangedPage = p; }
            out.add(incoming.get(j++));
        }
        return firstChangedPage == Integer.MAX_VALUE ? 0 : firstChangedPage;
    }

    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;
    /**
     * Maps userId to its position in nopeList; rebuildIndex swaps in a fresh map, while
     * reindexFrom edits the current one in place.
     */
    public final AtomicReference<ConcurrentHashMap<String, Integer>> indexMap = new AtomicReference<>(new ConcurrentHashMap<>(1000, 0.75f, 4));
    /**
     * Volatile because the merge branch of addNopes replaces the whole list instead of editing it.
     */
    public volatile ArrayList<CacheEntry> nopeList;
    /**
     * Ids already placed or cached; addNopes drops any id found here, so a later snapshot for such
     * an id never moves or replaces its entry in nopeList.
     */
    public final Set<String> seenIds = util.CacheUtils.newConcurrentSet(0.75f, 1000, 4);

    public final void addNopes(ArrayList<CacheEntry> incoming) {
        if (incoming.isEmpty()) return;
        final int oldSize;
        // The pool may hand back null, in which case a fresh list is made; the list is returned to
        // the pool on both exits below.
        ArrayList<CacheEntry> filtered = listPool.acquire();
        if (filtered == null) filtered = new ArrayList<>(BATCH_SIZE);
        filtered.clear();

        for (CacheEntry e : incoming) {
            // seenIds.add runs before the lock and returns false for an id already seen, which
            // also removes duplicates within one batch.
            if (e != null && !TextUtils.isEmpty(e.userId) && seenIds.add(e.userId)) filtered.add(e);
        }
        if (filtered.isEmpty()) { recycleList(filtered); return; }

        final int fSize = filtered.size();
        // Sorting lets the branches below compare only the first and last incoming entries with
        // the two ends of nopeList.
        if (fSize > 1) { Collections.sort(filtered, COMPARATOR); }

        writeLock.lock();
        try {
            oldSize = nopeList.size();
            if (fSize == 1) {
                CacheEntry in = filtered.get(0);
                ArrayList<CacheEntry> list = nopeList;
                // Binary search for the first entry older than the new one; equal times stay in
                // front, and a null incoming time goes after every timed entry. Example: times 10,
                // 8, 8, 5 and incoming 8 give low 3, so it lands before 5.
                int low = 0, high = list.size();
                while (low < high) {
                    final int mid = (low + high) >>> 1;
                    CacheEntry m = list.get(mid);
                    if (m != null && m.time != null && (in.time == null || m.time.compareTo(in.time) >= 0)) low = mid + 1;
                    else high = mid;
                }
                nopeList.add(low, filtered.get(0));
                size.set(nopeList.size());
                // Only positions from the insertion point on move, so indexing restarts at the
                // page holding low.
                reindexFrom(low / BATCH_SIZE);
            } else if (oldSize == 0) {
                nopeList.addAll(filtered);
                size.set(nopeList.size());
                reindexFrom(oldSize / BATCH_SIZE);
            } else {
                CacheEntry firstIn = filtered.get(0), lastExisting = nopeList.get(oldSize - 1);
                // The whole batch is no newer than the oldest existing entry, so appending keeps
                // the order and only pages from the old end need indexing.
                if (firstIn.time == null || (lastExisting.time != null && firstIn.time.compareTo(lastExisting.time) <= 0)) {
                    nopeList.addAll(filtered);
                    size.set(nopeList.size());
                    reindexFrom(oldSize / BATCH_SIZE);
                } else {
                    CacheEntry lastIn = filtered.get(filtered.size() - 1), newestExisting = nopeList.get(0);
                    // The whole batch is newer than the newest entry: prepending shifts every
                    // existing position, hence the full rebuild.
                    if (newestExisting.time == null || (lastIn.time != null && lastIn.time.compareTo(newestExisting.time) > 0)) {
                        nopeList.addAll(0, filtered);
                        size.set(nopeList.size());
                        rebuildIndex();
                    } else {
                        // Overlapping ranges are merged into a new list, which replaces nopeList
                        // in one volatile write.
                        ArrayList<CacheEntry> merged = new ArrayList<>(oldSize + fSize);
                        final int firstChangedPage = mergeSorted(nopeList, oldSize, filtered, fSize, merged);
                        nopeList = merged;
                        size.set(nopeList.size());
                        if (firstChangedPage == 0) rebuildIndex();
                        else reindexFrom(firstChangedPage);
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }
        recycleList(filtered);
    }

    public final Query buildQuery(Integer limit, Timestamp afterTime, Object startAfter) {
        // Reads users/<userId>/nopes newest first by user_noped; afterTime keeps only newer
        // documents, startAfter continues after a cursor, and limit caps the count.
        Query query = firestore.collection("users").document(userId).collection("nopes").orderBy("user_noped", Query.Direction.DESCENDING);
        if (afterTime != null) query = query.whereGreaterThan("user_noped", afterTime);
        if (startAfter != null) query = query.startAfter(startAfter);
        if (limit != null) query = query.limit(limit);
        return query;
    }

    public final void updateUser(String id, String name, String thumb) {
        if (TextUtils.isEmpty(id)) return;
        final String finalId = id;
        // Empty values and the literal "thumb" count as absent; an absent field keeps the cached
        // value, and a call with neither field changes nothing.
        name = TextUtils.isEmpty(name) ? null : name;
        thumb = TextUtils.isEmpty(thumb) || thumb.equals("thumb") ? null : thumb;
        if (name == null && thumb == null) return;

        LruCache<String, storage.UserData> cache = userCache;
        storage.UserData e = cache.get(finalId);
        if (e != null) {
            if (name == null) name = e.name;
            if (thumb == null) thumb = e.thumb;
        }
        // All writes are skipped when the merged values equal what is cached.
        if (e != null && e.matches(name, thumb)) return;

        storage.UserData n = new storage.UserData(name, thumb);
        cache.put(finalId, n);
        cacheUser(finalId, n);
        persistUser(finalId, n);

        // The preference copy is scheduled only while not paused and when the data is valid; the
        // LRU, native and disk copies above are written regardless.
        if (!paused.get() && storage.UserData.isValid(n)) {
            final String key = PREF_PREFIX_USER + finalId;
            final String serialized = Base64.encodeToString(n.toBytes(), Base64.DEFAULT);
            scheduleWrite(key, serialized, "user");
        }
    }

    // Queued writes are flushed after a delay that shrinks as a burst grows; a refused entry is written directly.
    public final void scheduleWrite(String key, String value, String type) {
        // A refused offer bypasses batching: the pair is written by a PrefWriteTask on the
        // executor, or dropped if that executor is shut down.
        if (!pendingWrites.offer(new storage.KeyValue(key, value))) {
            if (!executor.isShutdown()) {
                executor.execute(new PrefWriteTask(this, key, value, type, 0));
            }
            return;
        }

        final int currentCount = pendingCount.incrementAndGet();
        final long now = System.currentTimeMillis();

        // The first write of a burst starts the clock that the 600 ms rule measures against;
        // flushPending resets the count, so the next write starts a new burst.
        if (currentCount == 1) firstWriteTime = now;

        long delay;
        // Examples: a first write waits 400 ms; a second one 300 ms later waits 200 ms, or 0 if
        // over 600 ms have passed since the first; the third and fourth wait 100 ms; the fifth and
        // later, or any write while paused, flush at once.
        if (paused.get() || currentCount >= 5) {
            delay = 0L;
        } else if (currentCount >= 3) {
            delay = DEBOUNCE_DELAY_MS;
        } else if (currentCount > 1 && (now - firstWriteTime) > HIGH_FREQUENCY_THRESHOLD_MS) {
            delay = 0L;
        } else {
            delay = currentCount == 2 ? 200L : 400L;
        }

        if (!scheduler.isShutdown()) {
            // Each call replaces the pending flush and cancels the old one without interrupting
            // it, so a burst ends in one flush timed from its last write.
            ScheduledFuture<?> oldFuture = scheduledWrite.getAndSet(
                    scheduler.schedule(new CacheTask(this, 2), delay, TimeUnit.MILLISECONDS)
            );
            if (oldFuture != null) oldFuture.cancel(false);
        }
    }

    public final PendingQueue pendingWrites;
    public final java.util.HashMap<String, String> flushedEntries = new java.util.HashMap<>();

    public final void flushPending() {
        // Cleared first so the map holds only this drain; a key queued twice keeps its last value.
        flushedEntries.clear();
        storage.KeyValue kv;
        while ((kv = (storage.KeyValue) pendingWrites.poll()) != null) {
            flushedEntries.put(kv.key, kv.value);
        }
        pendingCount.set(0);
        if (!flushedEntries.isEmpty()) {
            com.bumptech.glide.d_2.z(new CacheTask(this, 1));
        }
    }

    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public volatile long firstWriteTime = 0;

    public final ArrayList<CacheEntry> loadAllCached() {
        Map<String, ?> allNopes = nopePrefs.getAll();
        // Sized at twice the preference count, at least 64, to limit rehashing while filling.
        HashMap<String, CacheEntry> result = new HashMap<>(Math.max(allNopes.size(), 32) * 2);
        Set<String> storedDeleted = new HashSet<>();

        // Warms userCache from stored "user_" entries not already cached; undecodable or invalid
        // entries are skipped.
        for (Map.Entry<String, ?> e : userPrefs.getAll().entrySet()) {
            String k = e.getKey();
            if (!k.startsWith(PREF_PREFIX_USER)) continue;
            String id = k.substring(PREF_PREFIX_USER.length());
            final LruCache<String, storage.UserData> cache = userCache;
            if (cache.get(id) != null) continue;
            try {
                if (e.getValue() instanceof String) {
                    storage.UserData d = storage.UserData.fromBytes(Base64.decode((String) e.getValue(), Base64.DEFAULT));
                    if (storage.UserData.isValid(d)) cache.put(id, d);
                }
            } catch (Exception ignored) {}
        }

        // Native ids are resolved through getNope, which checks the LRU first and fills faster
        // tiers from slower ones; deleted ids are only recorded.
        if (nativeEnabled) {
            try {
                String[] nativeIds = getAllCachedNopeIds(userId);
                if (nativeIds != null) {
                    for (String id : nativeIds) {
                        if (deletedIds.contains(id)) { storedDeleted.add(id); continue; }
                        CacheEntry e = getNope(id);
                        if (e != null) result.put(id, e);
                    }
                }
            } catch (UnsatisfiedLinkError e) { nativeEnabled = false; }
            catch (Exception ignored) {}
        }

        // Preference entries fill ids the native pass did not find, and each valid one is copied
        // into every faster tier and into seenIds.
        for (Map.Entry<String, ?> e : allNopes.entrySet()) {
            String k = e.getKey();
            if (!k.startsWith(PREF_PREFIX_NOPE)) continue;
            String id = k.substring(PREF_PREFIX_NOPE.length());
            if (deletedIds.contains(id)) { storedDeleted.add(id); continue; }
            if (result.containsKey(id)) continue;
            try {
                if (e.getValue() instanceof String) {
                    CacheEntry entry = CacheEntry.fromBytes(id, Base64.decode((String) e.getValue(), Base64.DEFAULT), this);
                    if (CacheEntry.isValid(entry)) {
                        result.put(id, entry);
                        nopeCache.put(id, entry);
                        seenIds.add(id);
                        cacheNope(id, entry);
                        persistNope(id, entry);
                    }
                }
            } catch (Exception ignored) {}
        }

        // A deleted id still found in a store stays in the set; one found nowhere is forgotten,
        // and the pruned set is written back.
        if (!deletedIds.isEmpty()) {
            boolean changed = false;
            Iterator<String> it = deletedIds.iterator();
            while (it.hasNext()) {
                if (!storedDeleted.contains(it.next())) { it.remove(); changed = true; }
            }
            if (changed) nopePrefs.edit().putStringSet(PREF_DELETED_IDS, new HashSet<>(deletedIds)).apply();
        }

        // The order follows the HashMap, not time, and nopeList is not changed here.
        return new ArrayList<>(result.values());
    }

    public final ExecutorService executor;

    public final void cancelTask(int i) {
        // An unknown key is a no-op; otherwise the subject completes, notifying its subscribers.
        CompletableSubject task = pendingTasks.remove(i);
        if (task != null) task.onComplete();
    }

    public final CacheEntry fromSnapshot(DocumentSnapshot doc) {
        String id = doc.getId();
        NopesClass n = doc.toObject(NopesClass.class);
        // The time is read from the document, not from NopesClass, whose getter would turn a
        // missing time into zero; a document without it is skipped.
        Timestamp time = doc.getTimestamp("user_noped");
        if (n == null || time == null) return null;

        // The user name and thumbnail are refreshed from the same document before the entry is
        // cached.
        updateUser(id, doc.getString("user_name"), doc.getString("user_thumb"));

        // seenIds is not touched here, so addNopes can still accept the entry afterwards.
        CacheEntry content = new CacheEntry(id, n, time, this);
        nopeCache.put(id, content);
        cacheNope(id, content);
        persistNope(id, content);

        // paused suppresses only the scheduled preference write.
        if (!paused.get()) {
            scheduleWrite(PREF_PREFIX_NOPE + id, Base64.encodeToString(content.serialized, Base64.DEFAULT), "nope");
        }
        return content;
    }

    public final ArrayList<NopeItem> addSnapshots(List<DocumentSnapshot> docs) {
        // Items are returned for every mapped document in input order, even ones addNopes later
        // drops as duplicates.
        ArrayList<NopeItem> result = new ArrayList<>(docs.size());
        ArrayList<CacheEntry> buffer = listPool.acquire();
        if (buffer == null) buffer = new ArrayList<>(BATCH_SIZE);
        buffer.clear();

        try {
            for (DocumentSnapshot doc : docs) {
                CacheEntry entry = fromSnapshot(doc);
                if (entry != null) { result.add(new NopeItem(entry.userId, entry.nope, entry.time)); buffer.add(entry); }
            }
            if (!buffer.isEmpty()) {
                // latestTimestamp becomes the newest time in this batch.
                Timestamp max = null;
                final int bufSize = buffer.size();
                for (int i = 0; i < bufSize; i++) {
                    Timestamp t = buffer.get(i).time;
                    if (t != null && (max == null || t.compareTo(max) > 0)) max = t;
                }
                if (max != null) latestTimestamp = max;
                addNopes(buffer);
            }
        } finally {
            // addNopes copies what it keeps into its own list, so the buffer can go back to the
            // pool.
            recycleList(buffer);
        }
        return result;
    }

    public final paging.PageResult getNopesPage(int start) {
        readLock.lock();
        try {
            // Start is clamped to the list size. Example: with 40 entries, start 30 gives items 30
            // to 39, and start 50 gives an empty page.
            final int s = Math.min(start, nopeList.size());
            final int e = Math.min(s + INITIAL_PAGE_SIZE, nopeList.size());
            ArrayList<NopeItem> items = new ArrayList<>(e - s);
            for (int i = s; i < e; i++) {
                CacheEntry entry = nopeList.get(i);
                if (entry != null) items.add(new NopeItem(entry.userId, entry.nope, entry.time));
            }
            final int finalSize = Math.max(size.get(), nopeList.size());
            // The flag is true when entries remain past this page or no load is running; null
            // entries are skipped, so a page may hold fewer than 15 items.
            return new paging.PageResult(items, e < nopeList.size() || !loading.get());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Tiers are tried fastest first: LRU, native, DiskCache, preferences. A hit fills only the
     * tiers above it: a native hit fills the LRU, a disk hit also fills native, a preference hit
     * also fills disk. Decode errors and invalid entries fall through to the next tier, and null
     * comes back when no tier holds the id.
     */
    public final CacheEntry getNope(String id) {
        if (TextUtils.isEmpty(id)) return null;
        final String finalId = id;
        CacheEntry c = nopeCache.get(id);
        if (c != null) return c;

        if (nativeEnabled) {
            try {
                byte[] d = getNopeNative(userId, id);
                if (d != null && d.length > 0) {
                    CacheEntry n = CacheEntry.fromBytes(id, d, this);
                    if (CacheEntry.isValid(n)) c = n;
                }
            } catch (UnsatisfiedLinkError | SecurityException e) { nativeEnabled = false; }
            catch (Exception ignored) {}
        }
        if (c != null) { nopeCache.put(id, c); seenIds.add(id); return c; }

        app.chat.DiskCache disk = diskCache;
        if (disk != null) {
            try {
                byte[] d = disk.read(PREF_PREFIX_NOPE + id);
                if (d != null && d.length > 0) {
                    CacheEntry n = CacheEntry.fromBytes(id, d, this);
                    if (CacheEntry.isValid(n)) c = n;
                }
            } catch (Exception ignored) {}
        }
        if (c != null) {
            nopeCache.put(finalId, c); seenIds.add(finalId);
            cacheNope(finalId, c);
            return c;
        }

        try {
            String s = nopePrefs.getString(PREF_PREFIX_NOPE + id, null);
            if (s != null) {
                CacheEntry n = CacheEntry.fromBytes(id, Base64.decode(s, Base64.DEFAULT), this);
                if (CacheEntry.isValid(n)) c = n;
            }
        } catch (Exception ignored) {}
        if (c != null) {
            nopeCache.put(finalId, c); seenIds.add(finalId);
            cacheNope(finalId, c); persistNope(finalId, c);
            return c;
        }
        return null;
    }

    /**
     * Same tier order and filling as getNope, without touching seenIds; returns null for an empty
     * id or when no tier holds valid data.
     */
    public final storage.UserData getUserData(String id) {
        if (TextUtils.isEmpty(id)) return null;
        final String finalId = id;
        storage.UserData c = userCache.get(id);
        if (c != null) return c;

        if (nativeEnabled) {
            try {
                byte[] d = getUserDataNative(this.userId, id);
                if (d != null && d.length > 0) {
                    storage.UserData n = storage.UserData.fromBytes(d);
                    if (storage.UserData.isValid(n)) c = n;
                }
            } catch (UnsatisfiedLinkError | SecurityException e) { nativeEnabled = false; }
            catch (Exception ignored) {}
        }
        if (c != null) { userCache.put(id, c); return c; }

        app.chat.DiskCache disk = diskCache;
        if (disk != null) {
            try {
                byte[] d = disk.read(PREF_PREFIX_USER + id);
                if (d != null && d.length > 0) {
                    storage.UserData n = storage.UserData.fromBytes(d);
                    if (storage.UserData.isValid(n)) c = n;
                }
            } catch (Exception ignored) {}
        }
        if (c != null) { userCache.put(finalId, c); cacheUser(finalId, c); return c; }

        try {
            String s = userPrefs.getString(PREF_PREFIX_USER + id, null);
            if (s != null) {
                storage.UserData n = storage.UserData.fromBytes(Base64.decode(s, Base64.DEFAULT));
                if (storage.UserData.isValid(n)) c = n;
            }
        } catch (Exception ignored) {}
        if (c != null) {
            userCache.put(finalId, c); cacheUser(finalId, c); persistUser(finalId, c);
        }
        return c;
    }

    public final void persistNope(String id, CacheEntry entry) {
        app.chat.DiskCache disk = diskCache;
        // No-op when the disk file could not be opened; write errors are ignored.
        if (disk == null) return;
        try { disk.write(PREF_PREFIX_NOPE + id, entry.serialized); }
        catch (Exception ignored) {}
    }

    public final void cacheNope(String id, CacheEntry entry) {
        // Skipped once native use is off or the entry is invalid; a link or security error turns
        // native use off.
        if (nativeEnabled && CacheEntry.isValid(entry)) {
            try { cacheNopeNative(userId, id, entry.serialized); }
            catch (UnsatisfiedLinkError | SecurityException e) { nativeEnabled = false; }
            catch (Exception ignored) {}
        }
    }

    public final void persistUser(String id, storage.UserData data) {
        app.chat.DiskCache disk = diskCache;
        // Only valid data is written, under the "user_" key.
        if (disk != null && storage.UserData.isValid(data)) {
            try { disk.write(PREF_PREFIX_USER + id, data.toBytes()); }
            catch (Exception ignored) {}
        }
    }

    public final void cacheUser(String id, storage.UserData data) {
        if (nativeEnabled && storage.UserData.isValid(data)) {
            try { cacheUserDataNative(userId, id, data.toBytes()); }
            catch (UnsatisfiedLinkError | SecurityException e) { nativeEnabled = false; }
            catch (Exception ignored) {}
        }
    }

    public final void rebuildIndex() {
        int size = nopeList.size();
        // A fresh map is filled and then published in one set, so readers of indexMap never see it
        // half built.
        ConcurrentHashMap<String, Integer> map = new ConcurrentHashMap<>(KeyUtils.scaledCapacity(size, 4, 3, 2), 0.75f, 4);
        for (int i = 0; i < size; i = util.CacheUtils.indexEntry(i, 30, map, nopeList.get(i).userId, i, 1));
        indexMap.set(map);
    }

    public final void reindexFrom(int page) {
        ConcurrentHashMap<String, Integer> map = indexMap.get();
        int size = nopeList.size();
        // Edits the current map in place from the first index of the given page; earlier positions
        // are left as they are.
        for (int i = page * BATCH_SIZE; i < size; i = util.CacheUtils.indexEntry(i, 30, map, nopeList.get(i).userId, i, 1));
    }

    /**
     * Lists are cleared before going back so a later acquire gets an empty one; a failed release
     * just drops the list.
     */
    public final void recycleList(ArrayList<CacheEntry> list) { list.clear(); try { listPool.release(list); } catch (Exception ignored) {} }

    private native String[] getAllCachedNopeIds(String uid);
    private native void cacheUserDataNative(String uid, String targetUid, byte[] data);
    private native void cacheNopeNative(String uid, String nopeId, byte[] data);
    private native byte[] getUserDataNative(String uid, String targetUid);
    private native byte[] getNopeNative(String uid, String nopeId);
}

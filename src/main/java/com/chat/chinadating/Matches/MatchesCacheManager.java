/*
 * Keeps the signed-in user's Firestore matches in a newest-first in-memory list and serves them in
 * pages, backed by several storage tiers per match and per matched user: an LRU map, a native
 * store, a file-based DiskCache and Base64 strings in SharedPreferences. Fetched documents flow
 * through processDocuments, which calls parseMatch to build entries and write them to each tier,
 * then insertMatches to place them in order and refresh the key-to-position index. Lookups in
 * getMatch and getUser fall from the fastest tier to the slowest and copy each hit back into the
 * faster tiers. Preference writes are queued and debounced through a single-thread scheduler. The
 * list and its index are guarded by one read-write lock shared by getPage and insertMatches.
 */
package com.chat.chinadating.Matches;

import androidx.collection.LruCache;

import com.google.firebase.Timestamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import callbacks.CacheListener;

import app.screens.MatchItem;

import keys.KeyUtils;

import io.reactivex.rxjava3.subjects.CompletableSubject;

import util.CacheUtils;

import queue.PendingQueue;

import pool.ObjectPool;

import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import storage.UserData;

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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class MatchesCacheManager {
    /**
     * Page size for the position index and for the pooled lists; getPage serves half of it (15)
     * per call.
     */
    private static final int BATCH_SIZE = 30;
    private static final int SKIP_INTERVAL = 2;
    private static final int BUFFER_POOL_SIZE = 8;

    private static final int INITIAL_VEC_CAPACITY = 1000;

    /**
     * Held weakly so this manager does not keep the Context alive.
     */
    public final WeakReference<Context> contextRef;
    public final FirebaseFirestore firestore;
    public final String userId;

    public final LruCache<String, MatchesCacheEntry> matchCache;
    public final LruCache<String, UserData> userCache;

    public final SharedPreferences matchPrefs;
    public final SharedPreferences userPrefs;

    public final DiskCache diskCache;
    public final ExecutorService executor;

    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;

    /**
     * Maps a match key to its position in matches; rebuildIndex swaps in a whole new map, while
     * reindexFrom edits the current one in place.
     */
    public final AtomicReference<ConcurrentHashMap<String, Integer>> indexRef =
            new AtomicReference<>(new ConcurrentHashMap<>(INITIAL_VEC_CAPACITY, 0.75f, 4));
    /**
     * Keys already taken by insertMatches, getMatch or loadAll; insertMatches drops any entry
     * whose key is already here, so a key joins the list at most once.
     */
    public final Set<String> seenIds = CacheUtils.newConcurrentSet(0.75f, INITIAL_VEC_CAPACITY, 4);
    /**
     * Volatile because a merge in insertMatches replaces the whole list under the write lock
     * rather than editing it.
     */
    public volatile ArrayList<MatchesCacheEntry> matches;

    public volatile Timestamp latestTimestamp = null;
    public volatile CacheListener listener = null;
    public final AtomicInteger listSize = new AtomicInteger(0);
    /**
     * Read by getPage to report more pages while the remote feed is not yet exhausted, even when
     * the local list has ended.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);

    /**
     * Keyed by task id; cancelTask removes the subject and completes it.
     */
    public final ConcurrentHashMap<Integer, CompletableSubject> pendingTasks = new ConcurrentHashMap<>();
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * When set, parseMatch queues no preference writes and scheduleWrite uses no delay.
     */
    public final AtomicBoolean writesSuppressed = new AtomicBoolean(false);

    public final java.util.concurrent.ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new SchedulerThreadFactory());
    /**
     * Holds only the latest flush; scheduling a new one cancels the previous one, so bursts of
     * writes collapse into one flush.
     */
    public final AtomicReference<java.util.concurrent.ScheduledFuture<?>> scheduledFuture =
            new AtomicReference<>(null);

    public final ObjectPool<ByteArrayOutputStream> byteBufferPool = new ObjectPool<>(BUFFER_POOL_SIZE);
    public final ObjectPool<ArrayList<MatchesCacheEntry>> listPool = new ObjectPool<>(4);

    /**
     * Buffers key/value preference writes until flushPending drains them into pendingCache.
     */
    public final PendingQueue pendingQueue = new PendingQueue();
    public final HashMap<String, String> pendingCache = new HashMap<>();
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public volatile long lastScheduleTime = 0L;

    /**
     * Cleared on the first UnsatisfiedLinkError or SecurityException from a native call, after
     * which every native tier is skipped for the life of this instance.
     */
    public volatile boolean nativeEnabled = true;

    private native byte[] getMatchNative(String userId, String matchId);

    private native void cacheMatchNative(String userId, String matchId, byte[] data);

    private native byte[] getUserDataNative(String userId, String userId2);

    private native void cacheUserDataNative(String userId, String userId2, byte[] data);

    private native String[] getAllCachedMatchIds(String userId);

    /**
     * Match ids restored from the "deleted_ids" preference set; loadAll skips them and prunes
     * those no longer stored anywhere.
     */
    public final Set<String> deletedIds = CacheUtils.newConcurrentSet(0.75f, 16, 2);

    public static final MatchOrderComparator MATCH_ORDER;

    static {
        try {
            // A load failure is swallowed; native calls then throw UnsatisfiedLinkError, which the
            // callers catch to clear nativeEnabled.
            System.loadLibrary("matches-native");
        } catch (Throwable t) {
        }
        MATCH_ORDER = new MatchOrderComparator();
    }

    /**
     * Builds every cache tier and pool before the last step submits the startup task, so that task
     * finds them ready.
     */
    public MatchesCacheManager(Context context, FirebaseFirestore firestore, String userId) {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        this.userId = userId;
        this.contextRef = new WeakReference<>(context);
        this.firestore = firestore;
        this.matchCache = new LruCache<>(512);
        this.userCache = new LruCache<>(256);
        this.matches = new ArrayList<>(512);

        this.matchPrefs = CacheUtils.getPrefs("matches_cache_", userId, context, 0);
        this.userPrefs = CacheUtils.getPrefs("match_user_cache_", userId, context, 0);

        this.executor = Executors.newFixedThreadPool(2);

        DiskCache tempDisk = null;
        try {
            // If the subdirectory cannot be created, the file goes straight into the app cache
            // directory; any exception here leaves diskCache null, and each disk path checks for
            // that.
            File cacheDir = new File(context.getCacheDir(), "matches_mmap");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    cacheDir = context.getCacheDir();
                }
            }
            File matchesFile = new File(cacheDir, "matches_" + userId + ".bin");
            tempDisk = new DiskCache(matchesFile.getPath());
        } catch (Exception ignored) {
        }
        this.diskCache = tempDisk;

        try {
            // Pre-fills the pools with 8 byte streams of 2048 bytes and 4 lists sized to one
            // batch.
            for (int i = 0; i < BUFFER_POOL_SIZE; i++) {
                byteBufferPool.release(new ByteArrayOutputStream(2048));
            }
            for (int i = 0; i < 4; i++) {
                listPool.release(new ArrayList<MatchesCacheEntry>(BATCH_SIZE));
            }
        } catch (Exception ignored) {
        }

        try {
            Set<String> stored = matchPrefs.getStringSet("deleted_ids", Collections.emptySet());
            deletedIds.addAll(stored);
        } catch (Exception ignored) {
        }

        // Mode 0 task on the two-thread executor, submitted once the caches above exist.
        executor.submit(new MatchesTask(this, 0));
    }

    // Returns the lowest page that received an item from newItems, or 0 if none did.
    public static int mergeSorted(ArrayList<MatchesCacheEntry> existing, int listSize,
                                  ArrayList<MatchesCacheEntry> newItems, int n,
                                  ArrayList<MatchesCacheEntry> out) {
        int i = 0;
        int j = 0;
        int firstInsertPage = Integer.MAX_VALUE;

        while (i < listSize && j < n) {
            MatchesCacheEntry a = existing.get(i);
            MatchesCacheEntry b = newItems.get(j);
            // Ties go to the existing entry (>= 0), so equal timestamps keep old items ahead of
            // new ones; an existing entry with a null timestamp is treated as older than anything
            // new.
            boolean aBeforeB = a != null && a.timestamp != null
                    && (b.timestamp == null || a.timestamp.compareTo(b.timestamp) >= 0);
            if (aBeforeB) {
                out.add(a);
                i++;
            } else {
                int page = out.size() / BATCH_SIZE;
                // Once a page is recorded, later inserts land at the same or a later position, so
                // only the first one counts; a page of 0 ends the updates because of the > 0
                // check, and the caller treats 0 as a full rebuild.
                if (firstInsertPage > 0 && page < firstInsertPage) firstInsertPage = page;
                out.add(b);
                j++;
            }
        }

        while (i < listSize) out.add(existing.get(i++));

        while (j < n) {
            int page = out.size() / BATCH_SIZE;
            if (firstInsertPage > 0 && page < firstInsertPage) firstInsertPage = page;
            out.add(newItems.get(j++));
        }

        return (firstInsertPage == Integer.MAX_VALUE) ? 0 : firstInsertPage;
    }

    /**
     * Dedupes the batch against seenIds, sorts it with MATCH_ORDER and places it by the cheapest
     * route that keeps the list newest-first: binary insert for one item, plain fill into an empty
     * list, append, prepend, or a full merge. Only the index pages from the first changed position
     * onward are refreshed. An empty or fully duplicate batch returns without taking the lock.
     */
    public final void insertMatches(ArrayList<MatchesCacheEntry> parsed) {
        int n = parsed.size();
        if (n == 0) return;

        ArrayList<MatchesCacheEntry> deduped = listPool.acquire();
        if (deduped == null) deduped = new ArrayList<>(BATCH_SIZE);
        deduped.clear();

        for (MatchesCacheEntry e : parsed) {
            if (e == null || TextUtils.isEmpty(e.key)) continue;
            // seenIds.add returns false for a duplicate, so a repeated key, within this batch or
            // from earlier, is dropped.
            if (seenIds.add(e.key)) deduped.add(e);
        }

        if (deduped.isEmpty()) {
            recycleList(deduped);
            return;
        }

        n = deduped.size();
        if (n > 1) Collections.sort(deduped, MATCH_ORDER);

        // All list edits and index updates happen under the write lock, so getPage never reads a
        // half-updated list.
        writeLock.lock();
        try {
            int listSize = matches.size();

            if (n == 1) {
                MatchesCacheEntry single = deduped.get(0);
                ArrayList<MatchesCacheEntry> m = matches;
                int lo = 0;
                int hi = m.size();
                // Finds the first entry strictly older than the new one, so it goes after every
                // entry with an equal or newer timestamp. Example: timestamps [50, 40, 30] and new
                // 40 give lo=2, and the new item sits between 40 and 30.
                while (lo < hi) {
                    int mid = (lo + hi) >>> 1;
                    MatchesCacheEntry cur = m.get(mid);
                    boolean curBeforeOrEqual = cur != null && cur.timestamp != null
                            && (single.timestamp == null || cur.timestamp.compareTo(single.timestamp) >= 0);
                    if (curBeforeOrEqual) {
                        lo = mid + 1;
                    } else {
                        hi = mid;
                    }
                }
                matches.add(lo, deduped.get(0));
                listSize = matches.size();
                this.listSize.set(listSize);
                // Positions before lo are unchanged, so indexing restarts at lo's page; lo=2 gives
                // page 0.
                reindexFrom(lo / BATCH_SIZE);
            } else if (listSize == 0) {
                matches.addAll(deduped);
                this.listSize.set(matches.size());
                reindexFrom(0);
            } else {
                MatchesCacheEntry firstNew = deduped.get(0);
                MatchesCacheEntry lastExisting = matches.get(listSize - 1);

                // Newest first: everything new is older than the current tail.
                boolean appendAtEnd = firstNew.timestamp == null
                        || (lastExisting.timestamp != null
                        && firstNew.timestamp.compareTo(lastExisting.timestamp) <= 0);

                if (appendAtEnd) {
                    matches.addAll(deduped);
                    this.listSize.set(matches.size());
                    reindexFrom(listSize / BATCH_SIZE);
                } else {
                    MatchesCacheEntry lastNew = deduped.get(deduped.size() - 1);
                    MatchesCacheEntry firstExisting = matches.get(0);

                    // Everything new is newer than the current head.
                    boolean prependAtStart = firstExisting.timestamp == null
                            || (lastNew.timestamp != null
                            && lastNew.timestamp.compareTo(firstExisting.timestamp) > 0);

                    if (prependAtStart) {
                        // Prepending shifts every position, so the whole index has to be rebuilt.
                        matches.addAll(0, deduped);
                        this.listSize.set(matches.size());
                        rebuildIndex();
                    } else {
                        int total = listSize + n;
                        // Merges into a fresh list and swaps the reference; getPage holds the read
                        // lock, so it sees the old list or the new one, never a mix.
                        ArrayList<MatchesCacheEntry> merged = new ArrayList<>(total);
                        int firstInsertPage = mergeSorted(matches, listSize, deduped, n, merged);
                        matches = merged;
                        this.listSize.set(matches.size());
                        if (firstInsertPage == 0) {
                            rebuildIndex();
                        } else {
                            reindexFrom(firstInsertPage);
                        }
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }

        recycleList(deduped);
    }

    /**
     * Reads users/{userId}/matches newest first; afterTs keeps only matches newer than it, cursor
     * resumes after a document or value, and limit caps the count, each applied only when
     * non-null.
     */
    public final Query buildQuery(Integer limit, Timestamp afterTs, Object cursor) {
        Query query = firestore.collection("users")
                .document(userId)
                .collection("matches")
                .orderBy("match_on", Query.Direction.DESCENDING);
        if (afterTs != null) query = query.whereGreaterThan("match_on", afterTs);
        if (cursor != null) query = query.startAfter(cursor);
        if (limit != null) query = query.limit(limit);
        return query;
    }

    /**
     * Drains the queue into pendingCache, replacing its earlier contents, so a key written twice
     * keeps its last value; it resets the count that scheduleWrite uses to pick delays.
     */
    public final void flushPending() {
        pendingCache.clear();
        KeyValue kv;
        while ((kv = pendingQueue.poll()) != null) {
            pendingCache.put(kv.key, kv.value);
        }
        pendingCount.set(0);
        if (!pendingCache.isEmpty()) {
            // The mode 1 task is handed off only when something was drained.
            com.bumptech.glide.d_2.z(new MatchesTask(this, 1));
        }
    }

    /**
     * Checks the LRU map, then native, then disk, then preferences; a hit is validated with
     * isValid, added to seenIds and copied into the faster tiers: native hits go to the LRU only,
     * disk hits also go to native, and preference hits go to native and disk. It returns null for
     * an empty id or a miss in every tier.
     */
    public final MatchesCacheEntry getMatch(String matchId) {
        if (TextUtils.isEmpty(matchId)) return null;

        MatchesCacheEntry cached = matchCache.get(matchId);
        if (cached != null) return cached;

        MatchesCacheEntry entry = null;

        if (nativeEnabled) {
            try {
                byte[] data = getMatchNative(userId, matchId);
                if (data != null && data.length > 0) {
                    MatchesCacheEntry tmp = MatchesCacheEntry.deserialize(matchId, data, this);
                    if (MatchesCacheEntry.isValid(tmp)) entry = tmp;
                }
            } catch (UnsatisfiedLinkError | SecurityException ignored) {
                // Linking or permission failures turn native off for good; other exceptions just
                // count as a miss.
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        if (entry != null) {
            matchCache.put(matchId, entry);
            seenIds.add(matchId);
            return entry;
        }

        if (diskCache != null) {
            try {
                byte[] data = diskCache.read("mat_" + matchId);
                if (data != null && data.length > 0) {
                    MatchesCacheEntry tmp = MatchesCacheEntry.deserialize(matchId, data, this);
                    if (MatchesCacheEntry.isValid(tmp)) entry = tmp;
                }
            } catch (Exception ignored) {
            }
        }

        if (entry != null) {
            matchCache.put(matchId, entry);
            seenIds.add(matchId);
            cacheMatch(matchId, entry);
            return entry;
        }

        try {
            String saved = matchPrefs.getString("mat_" + matchId, null);
            if (saved != null) {
                byte[] data = Base64.decode(saved, Base64.DEFAULT);
                MatchesCacheEntry tmp = MatchesCacheEntry.deserialize(matchId, data, this);
                if (MatchesCacheEntry.isValid(tmp)) entry = tmp;
            }
        } catch (Exception ignored) {
        }

        if (entry != null) {
            matchCache.put(matchId, entry);
            seenIds.add(matchId);
            cacheMatch(matchId, entry);
            persistMatch(matchId, entry);
        }

        return entry;
    }

    public final PageResult getPage(int offset) {
        readLock.lock();
        try {
            int start = Math.min(offset, matches.size());
            // Returns at most BATCH_SIZE / 2 entries; an offset past the end gives an empty page,
            // and null slots are skipped.
            int end = Math.min(start + BATCH_SIZE / 2, matches.size());
            ArrayList<MatchItem> items = new ArrayList<>(end - start);
            for (int i = start; i < end; i++) {
                MatchesCacheEntry e = matches.get(i);
                if (e != null) items.add(new MatchItem(e.key, e.match, e.timestamp));
            }
            // More is true while local entries remain or the remote feed has not finished.
            boolean more = end < matches.size() || !finished.get();
            int total = Math.max(listSize.get(), matches.size());
            return new PageResult(items, more);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same tier order and promotion as getMatch, for the matched user's name and image; unlike
     * getMatch, it does not touch seenIds.
     */
    public final UserData getUser(String userId) {
        if (TextUtils.isEmpty(userId)) return null;

        UserData cached = userCache.get(userId);
        if (cached != null) return cached;

        UserData ud = null;

        if (nativeEnabled) {
            try {
                byte[] data = getUserDataNative(this.userId, userId);
                if (data != null && data.length > 0) {
                    UserData tmp = UserData.fromBytes(data);
                    if (UserData.isValid(tmp)) ud = tmp;
                }
            } catch (UnsatisfiedLinkError | SecurityException ignored) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        if (ud != null) {
            userCache.put(userId, ud);
            return ud;
        }

        if (diskCache != null) {
            try {
                byte[] data = diskCache.read("user_" + userId);
                if (data != null && data.length > 0) {
                    UserData tmp = UserData.fromBytes(data);
                    if (UserData.isValid(tmp)) ud = tmp;
                }
            } catch (Exception ignored) {
            }
        }

        if (ud != null) {
            userCache.put(userId, ud);
            cacheUser(userId, ud);
            return ud;
        }

        try {
            String saved = userPrefs.getString("user_" + userId, null);
            if (saved != null) {
                byte[] data = Base64.decode(saved, Base64.DEFAULT);
                UserData tmp = UserData.fromBytes(data);
                if (UserData.isValid(tmp)) ud = tmp;
            }
        } catch (Exception ignored) {
        }

        if (ud != null) {
            userCache.put(userId, ud);
            cacheUser(userId, ud);
            persistUser(userId, ud);
            return ud;
        }

        return null;
    }

    /**
     * Warms userCache from preferences, gathers matches from native ids through getMatch, then
     * from preference entries not found yet, skipping deleted ids. It then prunes deletedIds and
     * returns the entries in HashMap order, not sorted.
     */
    public final ArrayList<MatchesCacheEntry> loadAll() {
        Map<String, ?> allMatches = matchPrefs.getAll();
        HashMap<String, MatchesCacheEntry> resultMap = new HashMap<>(Math.max(allMatches.size(), 32) * 2);
        Set<String> storedIds = new HashSet<>();

        Map<String, ?> allUsers = userPrefs.getAll();
        for (Map.Entry<String, ?> entry : allUsers.entrySet()) {
            String key = entry.getKey();
            // Only keys with the "user_" prefix hold user data; ids already in the LRU are not
            // decoded again.
            if (!key.startsWith("user_")) continue;
            String userId = key.substring("user_".length());
            if (userCache.get(userId) != null) continue;
            try {
                Object v = entry.getValue();
                if (v instanceof String) {
                    byte[] data = Base64.decode((String) v, Base64.DEFAULT);
                    UserData ud = UserData.fromBytes(data);
                    if (UserData.isValid(ud)) userCache.put(userId, ud);
                }
            } catch (Exception ignored) {
            }
        }

        if (nativeEnabled) {
            try {
                String[] allIds = getAllCachedMatchIds(userId);
                if (allIds != null) {
                    for (String id : allIds) {
                        storedIds.add(id);
                        if (deletedIds.contains(id)) continue;
                        // getMatch may still fall back to disk or preferences for an id that
                        // native lists but cannot return.
                        MatchesCacheEntry e = getMatch(id);
                        if (e != null) resultMap.put(id, e);
                    }
                }
            } catch (UnsatisfiedLinkError ignored) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        for (Map.Entry<String, ?> entry : allMatches.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith("mat_")) continue;
            String id = key.substring("mat_".length());
            storedIds.add(id);
            // Every id is recorded in storedIds before these skips, so the prune below still sees
            // ids that were found natively or are marked deleted.
            if (resultMap.containsKey(id)) continue;
            if (deletedIds.contains(id)) continue;
            try {
                Object v = entry.getValue();
                if (v instanceof String) {
                    byte[] data = Base64.decode((String) v, Base64.DEFAULT);
                    MatchesCacheEntry mce = MatchesCacheEntry.deserialize(id, data, this);
                    if (MatchesCacheEntry.isValid(mce)) {
                        resultMap.put(id, mce);
                        matchCache.put(id, mce);
                        seenIds.add(id);
                        cacheMatch(id, mce);
                        persistMatch(id, mce);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // A deleted id that no tier lists any more is dropped and the set is saved back, so
        // deletedIds stays limited to ids that still exist.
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
                matchPrefs.edit().putStringSet("deleted_ids", new HashSet<>(deletedIds)).apply();
            }
        }

        return new ArrayList<>(resultMap.values());
    }

    public final void cancelTask(int id) {
        CompletableSubject task = pendingTasks.remove(id);
        if (task != null) task.onComplete();
    }

    /**
     * Returns null when the document does not map to MatchesClass or has no match_on. Otherwise it
     * refreshes the matched user's record when the name and image differ and stores the entry in
     * every tier. Unless writes are suppressed, it queues Base64 copies for preferences under
     * "user_" and "mat_" keys.
     */
    public final MatchesCacheEntry parseMatch(DocumentSnapshot doc) {
        String matchId = doc.getId();
        MatchesClass parsed = doc.toObject(MatchesClass.class);
        Timestamp ts = doc.getTimestamp("match_on");
        if (parsed == null || ts == null) return null;

        String name = doc.getString("match_nm");
        String image = doc.getString("match_im");

        if (!TextUtils.isEmpty(matchId) && !TextUtils.isEmpty(name)) {
            // Images of 10 characters or fewer are treated as absent before the compare and save.
            if (image != null && image.length() <= 10) image = null;

            UserData ud = userCache.get(matchId);
            // User data is written only when it is new or changed, which avoids repeat disk,
            // native and preference writes on every fetch.
            if (ud == null || !ud.matches(name, image)) {
                ud = new UserData(name, image);
                userCache.put(matchId, ud);
                cacheUser(matchId, ud);
                persistUser(matchId, ud);
                if (!writesSuppressed.get() && UserData.isValid(ud)) {
                    scheduleWrite(KeyUtils.concat("user_", matchId),
                            Base64.encodeToString(ud.toBytes(), Base64.DEFAULT), "user");
                }
            }
        }

        MatchesCacheEntry entry = new MatchesCacheEntry(matchId, parsed, ts, this);
        matchCache.put(matchId, entry);
        cacheMatch(matchId, entry);
        persistMatch(matchId, entry);

        if (!writesSuppressed.get()) {
            scheduleWrite(KeyUtils.concat("mat_", matchId),
                    Base64.encodeToString(entry.data, Base64.DEFAULT), "match");
        }

        return entry;
    }

    /**
     * Returns MatchItems in document order; valid entries also move latestTimestamp up to the
     * batch's newest match_on and are placed through insertMatches.
     */
    public final ArrayList<MatchItem> processDocuments(List<DocumentSnapshot> docs) {
        ArrayList<MatchItem> items = new ArrayList<>(docs.size());
        ArrayList<MatchesCacheEntry> parsedList = listPool.acquire();
        if (parsedList == null) parsedList = new ArrayList<>(BATCH_SIZE);
        parsedList.clear();

        try {
            for (DocumentSnapshot doc : docs) {
                MatchesCacheEntry entry = parseMatch(doc);
                if (entry != null) {
                    items.add(new MatchItem(entry.key, entry.match, entry.timestamp));
                    parsedList.add(entry);
                }
            }

            if (!parsedList.isEmpty()) {
                Timestamp maxTs = null;
                for (int i = 0, sz = parsedList.size(); i < sz; i++) {
                    Timestamp t = parsedList.get(i).timestamp;
                    if (t != null && (maxTs == null || t.compareTo(maxTs) > 0)) maxTs = t;
                }
                if (maxTs != null) this.latestTimestamp = maxTs;
                insertMatches(parsedList);
            }
        } finally {
            // insertMatches has already copied what it needs into its own pooled list, so this
            // list can be recycled even after an exception.
            recycleList(parsedList);
        }

        return items;
    }

    /**
     * Skipped when native is off or the entry fails isValid.
     */
    public final void cacheMatch(String matchId, MatchesCacheEntry entry) {
        if (!nativeEnabled || !MatchesCacheEntry.isValid(entry)) return;
        try {
            cacheMatchNative(userId, matchId, entry.data);
        } catch (UnsatisfiedLinkError | SecurityException ignored) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    public final void persistMatch(String matchId, MatchesCacheEntry entry) {
        if (diskCache == null) return;
        try {
            diskCache.write("mat_" + matchId, entry.data);
        } catch (Exception ignored) {
        }
    }

    public final void persistUser(String userId, UserData ud) {
        if (diskCache == null || !UserData.isValid(ud)) return;
        try {
            diskCache.write("user_" + userId, ud.toBytes());
        } catch (Exception ignored) {
        }
    }

    public final void cacheUser(String userId, UserData ud) {
        if (!nativeEnabled || !UserData.isValid(ud)) return;
        try {
            cacheUserDataNative(this.userId, userId, ud.toBytes());
        } catch (UnsatisfiedLinkError | SecurityException ignored) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a new map and publishes it in one atomic set, so readers of indexRef never see a
     * half-filled index.
     */
    public final void rebuildIndex() {
        int listSize = matches.size();
        ConcurrentHashMap<String, Integer> idx =
                new ConcurrentHashMap<>(KeyUtils.scaledCapacity(listSize, 4, 3, 2), 0.75f, 4);
        // indexEntry records the key in idx and yields the next position.
        for (int i = 0; i < listSize; i = CacheUtils.indexEntry(i, BATCH_SIZE, idx, matches.get(i).key, i, 1)) {
        }
        indexRef.set(idx);
    }

    /**
     * Updates the live map from the first entry of fromPage to the end; entries before that page
     * keep their positions.
     */
    public final void reindexFrom(int fromPage) {
        ConcurrentHashMap<String, Integer> idx = indexRef.get();
        int start = fromPage * BATCH_SIZE;
        int listSize = matches.size();
        for (int i = start; i < listSize; i = CacheUtils.indexEntry(i, BATCH_SIZE, idx, matches.get(i).key, i, 1)) {
        }
    }

    /**
     * Clears the list before pooling so the next acquire gets it empty; a failed release just
     * drops the list.
     */
    public final void recycleList(ArrayList<MatchesCacheEntry> list) {
        list.clear();
        try {
            listPool.release(list);
        } catch (Exception ignored) {
        }
    }

    /**
     * Queues a preference write and reschedules a mode 2 flush. If the queue refuses the item, a
     * PreferenceWriteTask writes it right away on the executor.
     */
    public final void scheduleWrite(String key, String value, String type) {
        if (!pendingQueue.offer(new KeyValue(key, value))) {
            if (!executor.isShutdown())
                executor.execute(new PreferenceWriteTask(this, key, value, type, 0));
            return;
        }

        // lastScheduleTime marks the first write of the current run, since a flush resets the
        // count to 0.
        int count = pendingCount.incrementAndGet();
        long now = System.currentTimeMillis();
        if (count == 1) lastScheduleTime = now;

        // Flush delay shrinks as writes pile up; none once five are queued or writes are suppressed.
        boolean suppressed = writesSuppressed.get();
        long delay = 0;
        // With BATCH_SIZE / 6 = 5 and SKIP_INTERVAL + 1 = 3: the first write waits 400 ms; a
        // second waits 200 ms, or 0 if over 600 ms have passed since the first; the third and
        // fourth wait 100 ms.
        if (!suppressed && count < BATCH_SIZE / 6) {
            if (count >= SKIP_INTERVAL + 1) delay = 100;
            else if (count > 1 && (now - lastScheduleTime) > 600) delay = 0;
            else delay = (count > 1) ? 200 : 400;
        }

        if (!scheduler.isShutdown()) {
            java.util.concurrent.ScheduledFuture<?> newFuture =
                    scheduler.schedule(new MatchesTask(this, 2), delay, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Cancels without interrupting, so a flush that has already started is allowed to
            // finish.
            java.util.concurrent.ScheduledFuture<?> prev = scheduledFuture.getAndSet(newFuture);
            if (prev != null) prev.cancel(false);
        }
    }
}

/*
 * Caches reported posts from the Firestore reports/post/reports collection, together with the
 * users who reported them, and keeps the posts in one in-memory list sorted newest first by report
 * date. Firestore snapshots enter through parseSnapshots, which turns each one into a cached entry
 * via toPost and merges the batch into posts through insertPosts under the write lock. loadPage
 * reads fixed-size pages under the read lock. Single lookups go through getPost and getCachedUser,
 * which try an in-memory LRU cache, then a native library, then a disk file, then
 * SharedPreferences, copying each hit into the faster tiers. scheduleWrite queues preferences
 * writes and schedules a debounced batch task on a single-thread scheduler, while
 * drainPendingWrites collapses the queue to one value per key.
 */
package com.chat.chinadating.Reports;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.handlers.LruCache2;
import androidx.collection.LruCache;
import app.listeners.PageCursor;
import app.listeners.ReportedPostEntry;

import com.google.firebase.Timestamp;

import pool.ObjectPool;

import queue.PendingQueue;

import keys.KeyUtils;

import io.reactivex.rxjava3.subjects.CompletableSubject;

import util.CacheUtils;

import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import storage.UserData;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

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

/**
 * Only posts and its order are guarded by the read/write lock pair; most other shared fields are
 * concurrent collections or atomics instead.
 */
final class RedportedPostsCacheManager {

    /**
     * Number of entries loadPage returns per call, so startIndex 16 yields positions 16 to 23 when
     * that many exist.
     */
    private static final int PAGE_ESTIMATE = 8;
    /**
     * Initial capacity for the index map and the seenIds set.
     */
    private static final int MAX_CACHED_POSTS = 1000;
    private static final int INITIAL_POSTS_CAPACITY = 512;
    private static final int INITIAL_PENDING_WRITES_CACHE_CAPACITY = 128;
    private static final int INITIAL_DELETED_IDS_CAPACITY = 16;
    private static final int STREAM_POOL_SIZE = 8;
    private static final int LIST_POOL_SIZE = 4;
    /**
     * Page width used by the index: an insertion at position 47 falls on page 47 / 30 = 1, and
     * rebuildIndexFrom(1) restarts at position 30. It is also the capacity of pooled lists.
     */
    private static final int COMPARATOR_STEP = 30;
    /**
     * Preferences key of the persisted deletedIds set; it lacks the post_ prefix, so
     * loadCachedPosts never parses it as a post.
     */
    private static final String KEY_DELETED_IDS = "deleted_ids";
    private static final String KEY_PREFIX_POST = "post_";
    private static final String KEY_PREFIX_USER = "user_";
    private static final String PREFS_POST_REPORTS_CACHE_PREFIX_POST = "post_reports_cache_";
    private static final String PREFS_USER_CACHE_PREFIX_POST = "user_cache_posts_";

    static {
        // A failed library load is swallowed. Each native call site then catches the resulting
        // UnsatisfiedLinkError and sets nativeEnabled to false, so the cache carries on with the
        // disk and preferences tiers.
        try {
            System.loadLibrary("posts-native");
        } catch (Throwable ignored) {
        }
    }

    @NonNull
    public final String cacheName;

    /**
     * Held weakly so the cache does not keep the Context alive.
     */
    @NonNull
    public final WeakReference<Context> contextRef;

    @NonNull
    public final FirebaseFirestore firestore;

    /**
     * Memory tier for getPost; with the default entry-count sizing of androidx LruCache it holds
     * 128 * 4 = 512 posts.
     */
    @NonNull
    public final LruCache<String, CachedPostEntry> postCache;

    @NonNull
    public final LruCache<String, UserData> userCache;

    @NonNull
    public final SharedPreferences postPrefs;

    @NonNull
    public final SharedPreferences userPrefs;

    /**
     * Null when the file could not be opened in the constructor; every disk read and write checks
     * for null and is skipped in that case.
     */
    @Nullable
    public final DiskCache diskCache;

    @NonNull
    public final ExecutorService executor;

    /**
     * Sorted newest report date first. It is volatile because insertPosts may replace the whole
     * list with a merged copy; read or change it only while holding readLock or writeLock.
     */
    public volatile ArrayList<CachedPostEntry> posts;

    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;

    /**
     * Maps post key to list position. rebuildIndex swaps in a whole new map, while
     * rebuildIndexFrom updates the current map in place from a given page onward.
     */
    @NonNull
    public final AtomicReference<ConcurrentHashMap<String, Integer>> indexRef =
            new AtomicReference<>(new ConcurrentHashMap<>(MAX_CACHED_POSTS, 0.75f, 4));

    /**
     * Ids already inserted into posts or loaded by getPost or loadCachedPosts; insertPosts drops
     * any post whose id is here, so each id enters posts at most once.
     */
    @NonNull
    public final Set<String> seenIds = CacheUtils.newConcurrentSet(0.75f, MAX_CACHED_POSTS, 4);

    /**
     * Set to posts.size() after every insert.
     */
    @NonNull
    public final AtomicInteger cachedCount = new AtomicInteger(0);

    /**
     * While false, loadPage reports hasMore even after the in-memory list is used up.
     */
    @NonNull
    public final AtomicBoolean exhausted = new AtomicBoolean(false);

    public static final CachedItemComparator DATE_COMPARATOR =
            new CachedItemComparator(0);

    /**
     * Completion signals keyed by page version; markEmptyPage removes and completes one.
     */
    @NonNull
    public final ConcurrentHashMap<Integer, CompletableSubject> pendingPages =
            new ConcurrentHashMap<>();

    /**
     * Newest report date of the last parseSnapshots batch that had one; it is overwritten with
     * that batch's maximum, not compared with the previous value.
     */
    @Nullable
    public volatile Timestamp latestReportDate;

    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public final AtomicBoolean restoring = new AtomicBoolean(false);

    @Nullable
    public volatile PageCursor cursor;

    /**
     * Starts true and is switched off for good when a native call throws UnsatisfiedLinkError or
     * SecurityException; no path sets it back.
     */
    public volatile boolean nativeEnabled;

    /**
     * A second write arriving more than this many milliseconds after the first of a burst is
     * scheduled with no delay.
     */
    private static final int QUIET_THRESHOLD_MS = 600;
    /**
     * From this many queued writes on, scheduleWrite stops delaying the batch.
     */
    private static final int HEAVY_LOAD_THRESHOLD = 5;

    /**
     * A single thread, so scheduled batch tasks never run concurrently with each other.
     */
    @NonNull
    public final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new WriteSchedulerThreadFactory(0));

    /**
     * Holds the most recently scheduled batch so that scheduleWrite can cancel the one it
     * replaces.
     */
    public final AtomicReference<ScheduledFuture<?>> scheduledFuture = new AtomicReference<>();
    public final ObjectPool streamPool = new ObjectPool(STREAM_POOL_SIZE);
    public final ObjectPool listPool = new ObjectPool(LIST_POOL_SIZE);
    public final PendingQueue pendingWrites = new PendingQueue();
    /**
     * Reused by drainPendingWrites and cleared at the start of each drain.
     */
    public final HashMap<String, String> drained = new HashMap<>();
    /**
     * Writes queued since the last drain; it drives the debounce delay in scheduleWrite.
     */
    public final AtomicInteger writeCount = new AtomicInteger(0);
    /**
     * Time of the first write in the current burst.
     */
    public volatile long burstStartMillis = 0;

    /**
     * Tombstones restored from preferences in the constructor; loadCachedPosts skips these ids and
     * prunes any that no longer exist in storage.
     */
    @NonNull
    public final Set<String> deletedIds = CacheUtils.newConcurrentSet(0.75f, INITIAL_DELETED_IDS_CAPACITY, 2);

    /**
     * Sets up the memory tiers, preferences, disk file and pools, restores deletedIds, and last of
     * all submits a CacheWriteTask in mode 1 to the two-thread executor.
     */
    public RedportedPostsCacheManager(
            @NonNull Context context,
            @NonNull FirebaseFirestore firestore,
            @NonNull String cacheName) {

        // Both views come from one lock, so loadPage readers exclude insertPosts but not each
        // other.
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();

        this.cacheName = cacheName;
        this.contextRef = new WeakReference<>(context);
        this.firestore = firestore;

        // With default entry-count sizing this keeps 512 posts and 256 users in memory.
        this.postCache = new LruCache<>(INITIAL_PENDING_WRITES_CACHE_CAPACITY * 4);
        this.userCache = new LruCache<>(INITIAL_PENDING_WRITES_CACHE_CAPACITY * 2);
        this.posts = new ArrayList<>(INITIAL_POSTS_CAPACITY);

        this.postPrefs = CacheUtils.getPrefs(PREFS_POST_REPORTS_CACHE_PREFIX_POST, cacheName, context, 0);
        this.userPrefs = CacheUtils.getPrefs(PREFS_USER_CACHE_PREFIX_POST, cacheName, context, 0);

        this.executor = Executors.newFixedThreadPool(2);

        this.nativeEnabled = true;
        DiskCache dc = null;
        try {
            // If the subdirectory cannot be created, the file goes directly into the cache
            // directory; any exception leaves diskCache null.
            File cacheDir = new File(context.getCacheDir(), "posts_mmap");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    cacheDir = context.getCacheDir();
                }
            }
            File binFile = new File(cacheDir, "posts_" + cacheName + ".bin");
            dc = new DiskCache(binFile.getPath());
        } catch (Exception ignored) {
        }
        diskCache = dc;

        try {
            // Pre-fills the pools so early acquires need not allocate: 8 byte streams of 2048
            // bytes and 4 lists sized 30.
            for (int i = 0; i < STREAM_POOL_SIZE; i++) {
                streamPool.release(new ByteArrayOutputStream(2048));
            }
            for (int i = 0; i < LIST_POOL_SIZE; i++) {
                listPool.release(new ArrayList<>(COMPARATOR_STEP));
            }
        } catch (Exception ignored) {
        }

        try {
            // Restores tombstones saved by loadCachedPosts; a missing key yields an empty set.
            deletedIds.addAll(postPrefs.getStringSet(KEY_DELETED_IDS,
                    Collections.emptySet()));
        } catch (Exception ignored) {
        }

        // Submitted after every other field has been assigned, so the task can rely on them.
        executor.submit(new CacheWriteTask(this, 1));
    }

    /**
     * Merges two date-descending lists into {@code output} and returns the first page
     * that received an item from {@code right}, or 0 if none did.
     */
    public static int mergeSorted(
            @NonNull ArrayList<CachedPostEntry> left,
            int leftSize,
            @NonNull ArrayList<CachedPostEntry> right,
            int rightSize,
            @NonNull ArrayList<CachedPostEntry> output) {

        // firestIndex starts at MAX_VALUE to mean that no right item has been placed yet.
        int leftIdx = 0;
        int rightIdx = 0;
        int firstNewIndex = Integer.MAX_VALUE;

        while (leftIdx < leftSize && rightIdx < rightSize) {
            CachedPostEntry leftItem = left.get(leftIdx);
            CachedPostEntry rightItem = right.get(rightIdx);

            // On equal dates the left item is taken, so existing posts stay ahead of new ones with
            // the same date. A null left item, or one without a date, loses to the right item; a
            // right item without a date loses to any dated left item.
            if (leftItem != null && leftItem.reportDate != null
                    && (rightItem.reportDate == null || leftItem.reportDate.compareTo(rightItem.reportDate) >= 0)) {
                output.add(leftItem);
                leftIdx++;
            } else {
                // Once page 0 is recorded no smaller page is possible, so the check stops.
                // Example: if the first right item is added when output already holds 65 items,
                // the page is 65 / 30 = 2.
                if (firstNewIndex > 0) {
                    int approxPage = output.size() / COMPARATOR_STEP;
                    if (approxPage < firstNewIndex) firstNewIndex = approxPage;
                }
                output.add(rightItem);
                rightIdx++;
            }
        }

        while (leftIdx < leftSize) output.add(left.get(leftIdx++));
        // Right items left over after the left list runs out still count toward firstNewIndex.
        while (rightIdx < rightSize) {
            if (firstNewIndex > 0) {
                int approxPage = output.size() / COMPARATOR_STEP;
                if (approxPage < firstNewIndex) firstNewIndex = approxPage;
            }
            output.add(right.get(rightIdx++));
        }

        // A result of 0 means either that page 0 changed or that nothing came from right;
        // insertPosts treats both as a full index rebuild.
        return firstNewIndex != Integer.MAX_VALUE ? firstNewIndex : 0;
    }

    /**
     * Drops duplicates against seenIds, sorts the rest with DATE_COMPARATOR and places them in
     * posts by one of four paths, then updates cachedCount and the index from the first affected
     * page. newPosts is only read and is not kept.
     */
    public final void insertPosts(@NonNull ArrayList<CachedPostEntry> newPosts) {
        if (newPosts.isEmpty()) return;

        // Borrows a pooled list as the working buffer; if the pool returns null, a new list is
        // made.
        ArrayList<CachedPostEntry> buffer = (ArrayList<CachedPostEntry>) listPool.acquire();

        if (buffer == null) buffer = new ArrayList<>(COMPARATOR_STEP);
        buffer.clear();

        for (CachedPostEntry post : newPosts) {
            if (post == null || TextUtils.isEmpty(post.key)) continue;
            // add returns false for an id already seen, so duplicates within this batch and
            // against earlier batches are both dropped; ids are marked seen before the lock is
            // taken.
            if (!seenIds.add(post.key)) continue;
            buffer.add(post);
        }

        // Nothing new: the buffer goes back to the pool and posts is left untouched.
        if (buffer.isEmpty()) {
            clearAndRecycle(buffer);
            return;
        }

        int insertCount = buffer.size();
        if (insertCount > 1) {
            // The steps below treat buffer.get(0) as the newest item and the last element as the
            // oldest.
            Collections.sort(buffer, DATE_COMPARATOR);
        }

        writeLock.lock();
        try {
            int currentSize = posts.size();
            int insertionPoint;

            // A single item is placed by binary search for the first entry older than it. Example:
            // dates 10, 8, 5 and a new 7: mid 1 holds 8 >= 7 so lo becomes 2, mid 2 holds 5 so hi
            // becomes 2, and the item goes in at 2. Existing entries with no date count as older;
            // a new item with no date is treated as older than any dated entry.
            if (insertCount == 1) {
                CachedPostEntry singleItem = buffer.get(0);

                int lo = 0;
                int hi = posts.size();
                while (lo < hi) {
                    int mid = (lo + hi) >>> 1;
                    CachedPostEntry existing = posts.get(mid);
                    if (existing != null && existing.reportDate != null
                            && (singleItem.reportDate == null
                            || existing.reportDate.compareTo(singleItem.reportDate) >= 0)) {
                        lo = mid + 1;
                    } else {
                        hi = mid;
                    }
                }
                insertionPoint = lo;
                posts.add(insertionPoint, buffer.get(0));
                cachedCount.set(posts.size());
                // Only pages from the one holding the new item onward change position.
                rebuildIndexFrom(insertionPoint / COMPARATOR_STEP);

            } else if (currentSize == 0) {
                // Empty list: the sorted buffer becomes the list and indexing starts from page 0.
                posts.addAll(buffer);
                cachedCount.set(posts.size());
                rebuildIndexFrom(currentSize / COMPARATOR_STEP);

            } else {
                // Compares the batch's newest item with the current oldest to choose between
                // appending and merging.
                CachedPostEntry newFirst = buffer.get(0);
                CachedPostEntry currentLast = posts.get(currentSize - 1);

                // Entered when the batch's newest item is newer than the current tail, or the tail
                // has no date; otherwise the whole batch is appended at the end.
                if (newFirst.reportDate != null
                        && (currentLast.reportDate == null
                        || newFirst.reportDate.compareTo(currentLast.reportDate) > 0)) {
                    CachedPostEntry newLast = buffer.get(buffer.size() - 1);
                    CachedPostEntry currentFirst = posts.get(0);

                    // If the batch's oldest item is not newer than the current head, the ranges
                    // overlap and a full merge is needed; otherwise the whole batch goes in front.
                    if (currentFirst.reportDate != null
                            && (newLast.reportDate == null
                            || newLast.reportDate.compareTo(currentFirst.reportDate) <= 0)) {
                        // Merges into a fresh list and publishes it by replacing posts, so the old
                        // list object itself is not modified.
                        ArrayList<CachedPostEntry> merged =
                                new ArrayList<>(currentSize + insertCount);

                        int mutationStart = mergeSorted(posts, currentSize, buffer, insertCount, merged);

                        posts = merged;
                        cachedCount.set(posts.size());

                        // Page 0 changed or no page was reported, so the whole index is rebuilt
                        // into a new map.
                        if (mutationStart == 0) {
                            rebuildIndex();
                        } else {
                            rebuildIndexFrom(mutationStart);
                        }

                    } else {
                        // All new items are newer than the current head
                        posts.addAll(0, buffer);
                        cachedCount.set(posts.size());
                        // Prepending shifts every position, so the whole index is rebuilt.
                        rebuildIndex();
                    }

                } else {
                    // All new items are not newer than the current tail
                    posts.addAll(buffer);
                    cachedCount.set(posts.size());
                    // Appending leaves existing positions alone, so indexing resumes at the page
                    // of the old last position: with 65 old posts it restarts at page 2, position
                    // 60.
                    rebuildIndexFrom(currentSize / COMPARATOR_STEP);
                }
            }
        } finally {
            // Released in finally, so an exception while inserting or indexing cannot leave the
            // write lock held.
            writeLock.unlock();

        }

        // The buffer only held references, so clearing it leaves the inserted posts in place.
        clearAndRecycle(buffer);
    }

    /**
     * Builds a newest-first query on report_date. since keeps only reports strictly newer than it,
     * cursor resumes after the given position, and a null limit leaves the result size unbounded;
     * each argument is optional and independent of the others.
     */
    @NonNull
    public final Query buildQuery(@Nullable Integer limit, @Nullable Timestamp since, @Nullable Object cursor) {
        Query query = firestore.collection("reports")
                .document("post")
                .collection("reports")
                .orderBy("report_date", Query.Direction.DESCENDING);

        if (since != null) {
            query = query.whereGreaterThan("report_date", since);
        }

        if (cursor != null) {
            query = query.startAfter(cursor);
        }

        return limit != null ? query.limit(limit) : query;
    }

    /**
     * Moves every queued write into drained, where a later value for the same key replaces an
     * earlier one, so a key queued three times in a burst is kept once with its last value.
     * Resetting writeCount starts a new burst for the next scheduleWrite, and the mode 2 task is
     * handed off only when something was drained.
     */
    public final void drainPendingWrites() {
        drained.clear();
        KeyValue p;
        while ((p = (KeyValue) pendingWrites.poll()) != null) drained.put(p.key, p.value);
        writeCount.set(0);
        if (!drained.isEmpty()) {
            com.bumptech.glide.d_2.z(new CacheWriteTask(this, 2));
        }
    }

    /**
     * Searches four tiers in order: memory, native library, disk file, preferences. A hit in a
     * later tier is copied into each earlier tier it skipped; for example, a preferences hit is
     * written to memory, native and disk. Returns null for an empty id or when no tier holds a
     * valid entry.
     */
    @Nullable
    public final CachedPostEntry getPost(@NonNull String postId) {
        if (TextUtils.isEmpty(postId)) return null;

        CachedPostEntry cached = postCache.get(postId);
        if (cached != null) return cached;

        CachedPostEntry post = null;

        // Errors meaning the library is missing or blocked disable native access for the rest of
        // this instance; other failures fall through to the disk tier.
        if (nativeEnabled) {
            try {
                byte[] data = getPostNative(cacheName, postId);
                if (data != null && data.length > 0) {
                    post = CachedPostEntry.fromBytes(postId, data, this);
                    // An entry that fails validation counts as a miss, so the next tier is tried.
                    if (!CachedPostEntry.isValid(post)) post = null;
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
                post = null;
            } catch (Exception ignored) {
                post = null;
            }
        }

        if (post != null) {
            postCache.put(postId, post);
            // Marking the id as seen means a later insertPosts call will skip this post.
            seenIds.add(postId);
            return post;
        }

        if (diskCache != null) {
            try {
                byte[] data = diskCache.read(KEY_PREFIX_POST + postId);
                if (data != null && data.length > 0) {
                    post = CachedPostEntry.fromBytes(postId, data, this);
                    if (!CachedPostEntry.isValid(post)) post = null;
                }
            } catch (Exception ignored) {
                post = null;
            }
        }

        if (post != null) {
            postCache.put(postId, post);
            seenIds.add(postId);
            savePostNative(postId, post);
            return post;
        }

        try {
            String encoded = postPrefs.getString(KEY_PREFIX_POST + postId, null);
            if (encoded != null) {
                // Preferences store posts as Base64 text under the post_ prefix.
                byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                post = CachedPostEntry.fromBytes(postId, data, this);
                if (!CachedPostEntry.isValid(post)) post = null;
            }
        } catch (Exception ignored) {
            post = null;
        }

        if (post != null) {
            postCache.put(postId, post);
            seenIds.add(postId);
            savePostNative(postId, post);
            savePostToDisk(postId, post);
        }

        return post;
    }

    /**
     * Copies up to 8 entries starting at startIndex while holding the read lock, so insertPosts
     * cannot reshape posts mid-copy. A startIndex past the end yields an empty page, and
     * startIndex must not be negative because Math.min does not clamp it. Null slots are skipped,
     * so a page can hold fewer than 8 entries even in the middle of the list.
     */
    @Nullable
    public final PageResult loadPage(int startIndex) {
        readLock.lock();
        try {
            int start = Math.min(startIndex, posts.size());
            int end = Math.min(start + PAGE_ESTIMATE, posts.size());

            ArrayList<ReportedPostEntry> result = new ArrayList<>(end - start);

            for (int i = start; i < end; i++) {
                CachedPostEntry post = posts.get(i);
                if (post == null) continue;

                result.add(new ReportedPostEntry(post.key, post.post, post.reportDate));
            }

            boolean hasMoreInMemory = end < posts.size();
            boolean hasMoreOnServer = !exhausted.get();
            // Example: with 20 posts and startIndex 16, end is 20 and nothing is left in memory,
            // yet hasMore stays true until exhausted is set.
            boolean hasMore = hasMoreInMemory || hasMoreOnServer;
            int estimatedTotal = Math.max(cachedCount.get(), posts.size());

            return new PageResult(result, hasMore);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Runs the same four-tier lookup as getPost for users under the user_ prefix, but does not
     * touch seenIds.
     */
    @Nullable
    public final UserData getCachedUser(@NonNull String userId) {
        if (TextUtils.isEmpty(userId)) return null;

        UserData cached = userCache.get(userId);
        if (cached != null) return cached;

        UserData user = null;

        if (nativeEnabled) {
            try {
                byte[] data = getUserDataNative(cacheName, userId);
                if (data != null && data.length > 0) {
                    user = UserData.fromBytes(data);
                    if (!UserData.isValid(user)) user = null;
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
                user = null;
            } catch (Exception ignored) {
                user = null;
            }
        }

        if (user != null) {
            userCache.put(userId, user);
            return user;
        }

        if (diskCache != null) {
            try {
                byte[] data = diskCache.read(KEY_PREFIX_USER + userId);
                if (data != null && data.length > 0) {
                    user = UserData.fromBytes(data);
                    if (!UserData.isValid(user)) user = null;
                }
            } catch (Exception ignored) {
                user = null;
            }
        }

        if (user != null) {
            userCache.put(userId, user);
            saveUserNative(userId, user);
            return user;
        }

        try {
            String encoded = userPrefs.getString(KEY_PREFIX_USER + userId, null);
            if (encoded != null) {
                byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                user = UserData.fromBytes(data);
                if (!UserData.isValid(user)) user = null;
            }
        } catch (Exception ignored) {
            user = null;
        }

        if (user != null) {
            userCache.put(userId, user);
            saveUserNative(userId, user);
            saveUserToDisk(userId, user);
        }

        return user;
    }

    /**
     * First fills userCache from preferences, then loads every id the native tier lists through
     * getPost, then decodes the remaining preference entries and copies them into memory, native
     * and disk. Ids in deletedIds are skipped in both passes, and the returned list is in HashMap
     * order, not sorted by date.
     */
    @NonNull
    public final ArrayList<CachedPostEntry> loadCachedPosts() {
        Map<String, ?> allPosts = postPrefs.getAll();
        // The capacity is twice the entry count, with a floor of 32: 10 stored entries give
        // max(10, 32) * 2 = 64.
        HashMap<String, CachedPostEntry> loaded = new HashMap<>(
                Math.max(allPosts.size(), INITIAL_POSTS_CAPACITY / 16) * 2);
        // Tombstoned ids still present in the native list or preferences; used below to prune
        // deletedIds.
        HashSet<String> storedDeleted = new HashSet<>();

        Map<String, ?> allUsers = userPrefs.getAll();
        for (Map.Entry<String, ?> e : allUsers.entrySet()) {
            if (!e.getKey().startsWith(KEY_PREFIX_USER)) continue;
            String uid = e.getKey().substring(KEY_PREFIX_USER.length());
            // Users already in memory keep their current data and are not overwritten from
            // preferences.
            if (userCache.get(uid) != null) continue;
            try {
                Object v = e.getValue();
                if (v instanceof String) {
                    UserData u = UserData.fromBytes(Base64.decode((String) v, Base64.DEFAULT));
                    if (UserData.isValid(u)) userCache.put(uid, u);
                }
            } catch (Exception ignored) {
            }
        }

        if (nativeEnabled) {
            try {
                String[] nativeIds = getAllCachedPostIds(cacheName);
                if (nativeIds != null) {
                    for (String id : nativeIds) {
                        if (deletedIds.contains(id)) {
                            storedDeleted.add(id);
                            continue;
                        }
                        // getPost may fall back to disk or preferences, so an id listed natively
                        // but unreadable there can still load.
                        CachedPostEntry p = getPost(id);
                        if (p != null) loaded.put(id, p);
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                // Only UnsatisfiedLinkError turns native access off here; other failures leave it
                // on and the preferences pass still runs.
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        for (Map.Entry<String, ?> entry : allPosts.entrySet()) {
            if (!entry.getKey().startsWith(KEY_PREFIX_POST)) continue;
            String postId = entry.getKey().substring(KEY_PREFIX_POST.length());
            // Posts already loaded in the native pass are not decoded twice.
            if (loaded.containsKey(postId)) continue;
            if (deletedIds.contains(postId)) {
                storedDeleted.add(postId);
                continue;
            }

            try {
                Object value = entry.getValue();
                if (value instanceof String) {
                    byte[] data = Base64.decode((String) value, Base64.DEFAULT);
                    CachedPostEntry post = CachedPostEntry.fromBytes(postId, data, this);

                    if (CachedPostEntry.isValid(post)) {
                        loaded.put(postId, post);
                        postCache.put(postId, post);
                        seenIds.add(postId);
                        savePostNative(postId, post);
                        savePostToDisk(postId, post);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Prunes tombstones: an id in deletedIds that neither the native id list nor preferences
        // contained is removed, and the set is saved only when something changed. Example:
        // deletedIds {a, b} with only a still stored becomes {a}.
        if (!deletedIds.isEmpty()) {
            boolean changed = false;
            Iterator<String> deletedIterator = deletedIds.iterator();
            while (deletedIterator.hasNext()) {
                if (!storedDeleted.contains(deletedIterator.next())) {
                    deletedIterator.remove();
                    changed = true;
                }
            }
            if (changed) {
                // Saves a snapshot copy of the concurrent set.
                postPrefs.edit().putStringSet(KEY_DELETED_IDS, new HashSet<>(deletedIds)).apply();
            }
        }

        return new ArrayList<>(loaded.values());
    }

    /**
     * Removing before completing means each pending page completes at most once, even when called
     * twice for the same version; an unknown version does nothing.
     */
    public final void markEmptyPage(int version) {
        CompletableSubject task = pendingPages.remove(version);
        if (task != null) task.onComplete();
    }

    /**
     * Returns null when the document has no model or no report_date. It refreshes the reporting
     * user's cached name and image, and writes the post to memory, native and disk at once;
     * preferences copies go through scheduleWrite and are skipped while restoring is set.
     */
    @Nullable
    public final CachedPostEntry toPost(@NonNull DocumentSnapshot snapshot) {
        String postId = snapshot.getId();
        ReportedPostClass model = snapshot.toObject(ReportedPostClass.class);
        Timestamp createdAt = snapshot.getTimestamp("report_date");

        if (model == null || createdAt == null) return null;

        String postUid = model.getReport_user();
        String authorName = model.getUser_name();
        String authorImage = model.getUser_thumb();

        if (!TextUtils.isEmpty(postUid) && !TextUtils.isEmpty(authorName)) {

            // Image strings of 10 characters or fewer are treated as absent.
            if (TextUtils.isEmpty(authorImage) || authorImage.length() <= 10) {
                authorImage = null;
            }

            UserData existingUser = userCache.get(postUid);
            // Only a new or changed user is stored again, so repeated posts by the same user do
            // not rewrite every tier.
            if (existingUser == null || !existingUser.matches(authorName, authorImage)) {

                UserData userData = new UserData(authorName, authorImage);

                userCache.put(postUid, userData);

                saveUserNative(postUid, userData);
                saveUserToDisk(postUid, userData);

                // The preferences copy is queued only when not restoring and when the user passes
                // validation.
                if (!restoring.get() && UserData.isValid(userData)) {
                    scheduleWrite(
                            KeyUtils.concat(KEY_PREFIX_USER, postUid),
                            Base64.encodeToString(userData.toBytes(), Base64.DEFAULT),
                            "user");
                }
            }
        }

        CachedPostEntry post = new CachedPostEntry(postId, model, createdAt, this);

        // The post is not added to seenIds here, so insertPosts can still accept it.
        postCache.put(postId, post);
        savePostNative(postId, post);
        savePostToDisk(postId, post);

        if (!restoring.get()) {
            scheduleWrite(
                    KeyUtils.concat(KEY_PREFIX_POST, postId),
                    Base64.encodeToString(post.data, Base64.DEFAULT),
                    "post");
        }

        return post;
    }

    /**
     * Converts documents into entries in their original order, skipping any that toPost rejects.
     * It records the batch's newest report date and inserts the batch into posts. Example: dates
     * 3, 9, 5 set latestReportDate to 9, even if it held a later date before.
     */
    @NonNull
    public final ArrayList<ReportedPostEntry> parseSnapshots(@NonNull List<DocumentSnapshot> docs) {

        ArrayList<ReportedPostEntry> postEntries = new ArrayList<>(docs.size());
        ArrayList<CachedPostEntry> validItems = (ArrayList<CachedPostEntry>) listPool.acquire();

        if (validItems == null) validItems = new ArrayList<>(COMPARATOR_STEP);
        validItems.clear();

        try {
            for (DocumentSnapshot doc : docs) {
                CachedPostEntry item = toPost(doc);
                if (item == null) continue;

                postEntries.add(new ReportedPostEntry(item.key, item.post, item.reportDate));

                validItems.add(item);
            }

            if (!validItems.isEmpty()) {
                Timestamp latest = null;

                for (int i = 0, size = validItems.size(); i < size; i++) {
                    CachedPostEntry item = validItems.get(i);
                    Timestamp time = item.reportDate;

                    if (time != null && (latest == null || time.compareTo(latest) > 0)) {
                        latest = time;
                    }
                }

                if (latest != null) {
                    latestReportDate = latest;
                }

                insertPosts(validItems);
            }

        } finally {
            // insertPosts copies entries into its own buffer, so recycling this list leaves posts
            // intact; it is recycled even when a conversion throws.
            clearAndRecycle(validItems);
        }

        return postEntries;
    }

    /**
     * Failures are swallowed, and getPost can still fall back to preferences.
     */
    public final void savePostToDisk(@NonNull String postId, @NonNull CachedPostEntry item) {
        if (diskCache == null) return;
        try {
            diskCache.write(KEY_PREFIX_POST + postId, item.data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Invalid entries are not written; getPost would reject them on read anyway.
     */
    public final void savePostNative(@NonNull String postId, @NonNull CachedPostEntry item) {
        if (!nativeEnabled || !CachedPostEntry.isValid(item)) return;
        try {
            cachePostNative(cacheName, postId, item.data);
        } catch (UnsatisfiedLinkError | SecurityException e) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    public final void saveUserToDisk(@NonNull String uid, @NonNull UserData user) {
        if (diskCache == null || !UserData.isValid(user)) return;
        try {
            diskCache.write(KEY_PREFIX_USER + uid, user.toBytes());
        } catch (Exception ignored) {
        }
    }

    /**
     * As in savePostNative, a link or security error disables native access for all later calls.
     */
    public final void saveUserNative(@NonNull String uid, @NonNull UserData user) {
        if (!nativeEnabled || !UserData.isValid(user)) return;
        try {
            cacheUserDataNative(cacheName, uid, user.toBytes());
        } catch (UnsatisfiedLinkError | SecurityException e) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a fresh index over every position and publishes it with a single set, so readers of
     * indexRef see either the old map or the new one, never a partly filled map. The loop advances
     * to whatever index CacheUtils.indexEntry returns. Every element of posts must be non-null
     * because its key is read; insertPosts only adds non-null entries.
     */
    public final void rebuildIndex() {
        int size = posts.size();
        ConcurrentHashMap<String, Integer> newIndex =
                new ConcurrentHashMap<>(
                        KeyUtils.scaledCapacity(size, 4, 3, 2),
                        0.75f,
                        4);

        for (int i = 0; i < size; ) {
            CachedPostEntry post = posts.get(i);
            i = CacheUtils.indexEntry(i, COMPARATOR_STEP, newIndex, post.key,
                    i, 1);
        }

        indexRef.set(newIndex);
    }

    /**
     * Updates the current map in place from the first position of the given page (page 2 starts at
     * position 60), leaving earlier entries as they are; insertPosts calls it under the write
     * lock.
     */
    public final void rebuildIndexFrom(int changedPageIndex) {
        ConcurrentHashMap<String, Integer> index =
                indexRef.get();

        int size = posts.size();
        int startIndex = changedPageIndex * COMPARATOR_STEP;

        for (int i = startIndex; i < size; ) {
            CachedPostEntry post = posts.get(i);
            i = CacheUtils.indexEntry(i, COMPARATOR_STEP, index, post.key,
                    i, 1);
        }
    }

    /**
     * Clears the list before release so the next borrower starts empty; if the pool refuses the
     * list, it is simply dropped.
     */
    public final void clearAndRecycle(@NonNull ArrayList<CachedPostEntry> list) {
        list.clear();
        try {
            listPool.release(list);
        } catch (Exception ignored) {
        }
    }

    /**
     * Queues one preferences write and reschedules a single batch task, cancelling the previous
     * one without interrupting it if it is already running. When the queue refuses the entry, the
     * write runs at once on the executor instead, unless the executor is shut down.
     */
    public final void scheduleWrite(@NonNull String key, @NonNull String value, @NonNull String type) {
        if (!pendingWrites.offer(new KeyValue(key, value))) {
            if (!executor.isShutdown())
                executor.execute(new PrefsWriteTask(this, key, value, type, 0));
            return;
        }

        int count = writeCount.incrementAndGet();
        long now = System.currentTimeMillis();

        if (count == 1) {
            burstStartMillis = now;
        }

        // Debounce delay for the batched write; none while restoring or once the burst is large
        long delay = 0L;
        // Delay by count: the first write waits 400 ms; a second write within 600 ms of the first
        // waits 200 ms, and a later second write waits 0 ms; the third and fourth wait 100 ms; the
        // fifth onward, and any write while restoring, go out at once.
        if (!restoring.get() && count < HEAVY_LOAD_THRESHOLD) {
            if (count >= 3) {
                delay = 100L;
            } else if (count <= 1 || (now - burstStartMillis) <= QUIET_THRESHOLD_MS) {
                delay = count == 2 ? 200L : 400L;
            }
        }

        if (!scheduler.isShutdown()) {
            // Each call replaces the previous future, so within a burst the batch normally runs
            // once, after the last write's delay.
            ScheduledFuture<?> newTask = scheduler.schedule(
                    new CacheWriteTask(this, 3),
                    delay,
                    TimeUnit.MILLISECONDS);
            ScheduledFuture<?> old =
                    scheduledFuture.getAndSet(newTask);
            if (old != null)
                old.cancel(false);
        }
    }

    /**
     * Native tier, keyed by cache name plus id; it stores the same byte encoding that the disk and
     * preferences tiers use.
     */
    private native void cachePostNative(
            @NonNull String cacheName,
            @NonNull String postId,
            @NonNull byte[] data);

    private native void cacheUserDataNative(
            @NonNull String cacheName,
            @NonNull String uid,
            @NonNull byte[] data);

    @Nullable
    private native byte[] getPostNative(
            @NonNull String cacheName,
            @NonNull String postId);

    @Nullable
    private native byte[] getUserDataNative(
            @NonNull String cacheName,
            @NonNull String uid);

    /**
     * Lists every post id the native tier holds for this cache name; loadCachedPosts walks them.
     */
    @Nullable
    private native String[] getAllCachedPostIds(
            @NonNull String cacheName);
}

/*
 * Caches one post's comments, and their authors' names and images, across a memory LRU, a native
 * library, a disk file and two SharedPreferences files, and keeps an ordered list for paging.
 * Firestore snapshots enter through fromSnapshots, which runs parseSnapshot on each document to
 * store it in every tier and queue a preference write, then passes the parsed batch to
 * insertComments. loadComment and loadUser read the tiers fastest first and copy each hit into the
 * faster tiers, and loadCached rebuilds the set at start. The comments list changes only under
 * writeLock and is read by getPage under readLock.
 */
package com.chat.chinadating.Posts;

import androidx.collection.LruCache;
import util.CacheUtils;
import keys.KeyUtils;
import callbacks.CacheListener;
import pool.ObjectPool;
import app.posts.CommentsQuery;
import queue.PendingQueue;
import storage.UserData;
import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import io.reactivex.rxjava3.subjects.CompletableSubject;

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

/**
 * One instance serves one postId. Every native, disk and preference key it builds includes that id
 * or lives in that post's own file.
 */
final class CommentsCacheManager {

    public static final DateOrderComparator DATE_ORDER = new DateOrderComparator(0);

    /**
     * Number of entries getPage returns per call.
     */
    private static final int INITIAL_PAGE_SIZE = 15;
    /**
     * Initial capacity of pooled and fallback batch lists.
     */
    private static final int CACHE_CHUNK_SIZE = 30;

    /**
     * BATCH_THRESHOLD to INITIAL_WRITE_DELAY drive the delay that enqueueWrite picks for the
     * batched preference flush. The delays and the window are in milliseconds.
     */
    private static final int BATCH_THRESHOLD = 3;
    private static final long BATCH_DELAY_QUICK = 100L;
    private static final long BATCH_DELAY_BURST = 400L;
    private static final long BURST_WINDOW_MS = 600L;
    private static final int BUFFER_SIZE = 2048;
    private static final int MAX_PENDING_WRITES = 5;
    private static final int POOL_SIZE_STREAMS = 8;
    private static final int POOL_SIZE_LISTS = 4;
    private static final long INITIAL_WRITE_DELAY = 200L;

    /**
     * Held weakly so a long-lived manager does not keep an Android context alive.
     */
    public final WeakReference<Context> contextRef;
    public final FirebaseFirestore firestore;
    public final String postId;
    public final ExecutorService executor;
    /**
     * In-memory tier for comments, capped at 512 entries. Least recently used entries are evicted
     * first.
     */
    public final LruCache<String, CommentCacheEntry> commentCache = new LruCache<>(512);
    public final LruCache<String, UserData> userCache = new LruCache<>(256);
    /**
     * Ids already accepted by insertComments, used to drop duplicates. cacheComment also adds to
     * it.
     */
    public final Set<String> knownIds = CacheUtils.newConcurrentSet(0.75F, 1000, 4);
    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;
    /**
     * The ordered list that getPage pages through. It is volatile because the merge path in
     * insertComments replaces it with a new list instead of editing it in place.
     */
    public volatile CacheListener listener;
    public volatile ArrayList<CommentCacheEntry> comments = new ArrayList<>(512);
    /**
     * Set to the list size after every insert.
     */
    public final AtomicInteger totalCount = new AtomicInteger(0);
    public final AtomicBoolean complete = new AtomicBoolean(false);
    /**
     * Newest comment_date seen in the last non-empty fromSnapshots batch. A batch with no dates
     * leaves it unchanged.
     */
    public volatile Timestamp latestCommentDate;
    /**
     * Null when the constructor could not open the file. Every disk read and write checks for null
     * first.
     */
    public final DiskCache diskCache;
    /**
     * Cleared for this instance the first time a native call throws UnsatisfiedLinkError or
     * SecurityException. After that, all native tiers are skipped.
     */
    public volatile boolean nativeEnabled = true;
    public final SharedPreferences commentPrefs;
    public final SharedPreferences userPrefs;
    public final ConcurrentHashMap<Integer, CompletableSubject> pendingTasks = new ConcurrentHashMap<>();
    public final CountDownLatch ready = new CountDownLatch(1);
    private static final String KEY_DELETED_IDS = "deleted_ids";
    /**
     * Ids marked deleted and persisted under KEY_DELETED_IDS. loadCached skips these ids and
     * prunes the set.
     */
    public final Set<String> deletedIds = CacheUtils.newConcurrentSet(0.75F, 16, 2);
    /**
     * When true, parseSnapshot queues no preference writes and enqueueWrite schedules with zero
     * delay.
     */
    public final AtomicBoolean suppressWrites = new AtomicBoolean(false);
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new WriteThreadFactory(0));

    /**
     * Latest scheduled flush. enqueueWrite swaps in each new future and cancels the previous one.
     */
    public final AtomicReference<ScheduledFuture<?>> pendingFlush = new AtomicReference<>();
    public final ObjectPool<ByteArrayOutputStream> streamPool = new ObjectPool<>(POOL_SIZE_STREAMS);
    public final ObjectPool<ArrayList<CommentCacheEntry>> listPool = new ObjectPool<>(POOL_SIZE_LISTS);
    public final PendingQueue writeQueue = new PendingQueue();
    /**
     * Count of queued writes since the last flushPendingWrites reset. enqueueWrite uses it to pick
     * the delay.
     */
    public final AtomicInteger pendingWrites = new AtomicInteger(0);

    /**
     * Set only when the first write of a batch is queued. It marks the start of the current burst.
     */
    public volatile long lastWriteTime = 0;

    private static final String PREF_USER = "user_";
    private static final String PREF_COMMENT = "com_";

    static {
        try {
            // A failed load is swallowed. Native calls then throw UnsatisfiedLinkError, which the
            // callers catch to set nativeEnabled to false.
            System.loadLibrary("comments-native");
        } catch (Throwable ignored) {
        }
    }

    public CommentsCacheManager(Context context, FirebaseFirestore firestore, String postId) {
        // One lock supplies both halves, so getPage readers exclude insertComments writers.
        ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
        this.readLock = cacheLock.readLock();
        this.writeLock = cacheLock.writeLock();

        this.postId = postId;
        this.contextRef = new WeakReference<>(context);
        this.firestore = firestore;

        // Comments and users are kept in separate preference files, each suffixed with the postId.
        this.commentPrefs = CacheUtils.getPrefs("comments_cache_", postId, context, 0);

        this.userPrefs = CacheUtils.getPrefs("comment_user_cache_", postId, context, 0);

        // Two threads run the initial cache load and the direct preference writes that happen when
        // the queue is full.
        this.executor = Executors.newFixedThreadPool(2);

        DiskCache cache;
        try {
            File dir = new File(context.getCacheDir(), "comments_mmap");
            // If the subdirectory cannot be created, the file goes straight into the cache
            // directory.
            if (!dir.exists() && !dir.mkdirs()) dir = context.getCacheDir();
            File file = new File(dir, "comments_" + postId + ".bin");
            cache = new DiskCache(file.getPath());
        } catch (Exception e) {
            // Any failure leaves the manager working without the disk tier.
            cache = null;
        }
        this.diskCache = cache;

        try {
            // Pre-fills the pools with 8 buffers of 2048 bytes and 4 lists of capacity 30.
            for (int i = 0; i < POOL_SIZE_STREAMS; i++) {
                streamPool.release(new ByteArrayOutputStream(BUFFER_SIZE));
            }
            for (int i = 0; i < POOL_SIZE_LISTS; i++) {
                listPool.release(new ArrayList<>(CACHE_CHUNK_SIZE));
            }
        } catch (Exception ignored) {
        }

        try {
            // Restores deletion marks from an earlier session before any load runs.
            Set<String> deleted = commentPrefs.getStringSet(KEY_DELETED_IDS, Collections.emptySet());
            deletedIds.addAll(deleted);
        } catch (Exception ignored) {
        }

        // Starts the background load. The constructor returns before this task runs.
        executor.submit(new CacheLoadTask(this, 0));
    }

    /**
     * Two-pointer merge of the first sizeA entries of a and the first sizeB entries of b into
     * merged, newest first. On equal dates, a's entry goes first. An entry from a with a null date
     * yields to b. Example: a dates [10,5] and b dates [8,5] give [10(a),8,5(a),5(b)].
     */
    public static void merge(final ArrayList<CommentCacheEntry> a, final int sizeA, final ArrayList<CommentCacheEntry> b, final int sizeB, final ArrayList<CommentCacheEntry> merged) {
        int i = 0, j = 0;
        while (i < sizeA && j < sizeB) {
            CommentCacheEntry ca = a.get(i);
            CommentCacheEntry cb = b.get(j);
            boolean aFirst = (ca != null && ca.date != null && (cb.date == null || ca.date.compareTo(cb.date) >= 0));
            if (aFirst) {
                merged.add(ca);
                i++;
            } else {
                merged.add(cb);
                j++;
            }
        }
        while (i < sizeA) merged.add(a.get(i++));
        while (j < sizeB) merged.add(b.get(j++));
    }

    /**
     * Adds new comments to the ordered list, skipping nulls, empty ids and any id already in
     * knownIds. A single entry is placed by binary search. Larger batches are sorted and then
     * prepended, merged or appended.
     */
    public final void insertComments(final ArrayList<CommentCacheEntry> newComments) {
        if (newComments.isEmpty()) return;

        ArrayList<CommentCacheEntry> batch = listPool.acquire();
        // A null from the pool means none are free, so a new list is allocated.
        if (batch == null) batch = new ArrayList<>(CACHE_CHUNK_SIZE);
        batch.clear();

        for (CommentCacheEntry c : newComments) {
            // knownIds.add returns false for an id already seen, so duplicates, including repeats
            // within this call, are dropped here.
            if (c != null && !TextUtils.isEmpty(c.id) && knownIds.add(c.id)) {
                batch.add(c);
            }
        }

        if (batch.isEmpty()) {
            recycle(batch);
            return;
        }

        final int batchSize = batch.size();
        // A one-entry batch needs no sort.
        if (batchSize > 1) Collections.sort(batch, DATE_ORDER);

        writeLock.lock();
        try {
            final int currentSize = comments.size();

            if (batchSize == 1) {
                // Binary search for the slot that keeps the list ordered newest first
                final CommentCacheEntry entry = batch.get(0);
                final ArrayList<CommentCacheEntry> list = comments;
                int lo = 0, hi = list.size();

                // Moves lo past every entry dated the same or newer. Null dates in the list count
                // as older. Example: dates [10,8,5] with a new 8: mid=1 (8>=8) gives lo=2, then
                // mid=2 (5<8) gives hi=2. The new entry goes in at index 2, giving [10,8,8,5].
                while (lo < hi) {
                    int mid = (lo + hi) >>> 1;
                    CommentCacheEntry midComment = list.get(mid);
                    if (midComment != null && midComment.date != null
                            && (entry.date == null || midComment.date.compareTo(entry.date) >= 0)) {
                        lo = mid + 1;
                    } else {
                        hi = mid;
                    }
                }
                comments.add(lo, batch.get(0));
            } else if (currentSize != 0) {
                // batch.get(0) is compared with the last list entry. Example: list [10,8,5] and
                // batch [9,6]: 9>5 so the prepend branch runs, and 6<=10 so the two are merged
                // into [10,9,8,6,5]. A batch [12,11] gives 11>10, so it is prepended. A batch
                // [4,3] gives 4<=5, so it is appended.
                final CommentCacheEntry batchMax = batch.get(0);
                final CommentCacheEntry current = comments.get(currentSize - 1);

                final boolean prepend = batchMax.date != null
                        && (current.date == null || batchMax.date.compareTo(current.date) > 0);

                if (prepend) {
                    final CommentCacheEntry batchMin = batch.get(batch.size() - 1);
                    final Timestamp currentMax = comments.get(0).date;

                    // Batch overlaps the cached range: merge instead of prepending
                    final boolean needsMerge = currentMax != null
                            && (batchMin.date == null || batchMin.date.compareTo(currentMax) <= 0);

                    if (needsMerge) {
                        final ArrayList<CommentCacheEntry> merged = new ArrayList<>(currentSize + batchSize);
                        merge(comments, currentSize, batch, batchSize, merged);
                        // The new list is published through the volatile field while writeLock is
                        // still held.
                        comments = merged;
                    } else {
                        comments.addAll(0, batch);
                    }
                } else {
                    comments.addAll(batch);
                }
            } else {
                comments.addAll(batch);
            }
            totalCount.set(comments.size());
        } finally {
            writeLock.unlock();
        }
        // The batch's entries now live in comments, so the list itself can go back to the pool.
        recycle(batch);
    }

    /**
     * Builds a query on posts/{postId}/comments, newest comment_date first. Each null argument
     * leaves its clause out. after keeps only comments strictly newer than that time, and
     * startAfterValue is a cursor placed after the given value.
     */
    public final Query buildQuery(final Integer limit, final Timestamp after, final Object startAfterValue) {
        Query query = firestore.collection("posts")
                .document(postId)
                .collection("comments")
                .orderBy("comment_date", Query.Direction.DESCENDING);

        if (after != null) query = query.whereGreaterThan("comment_date", after);
        if (startAfterValue != null) query = query.startAfter(startAfterValue);
        if (limit != null) query = query.limit(limit);

        return query;
    }

    public final void flushPendingWrites() {
        // Drains the queue into a map, so for a repeated key only the last queued value is
        // written.
        final HashMap<String, String> batch = new HashMap<>();
        KeyValue b;
        while ((b = (KeyValue) writeQueue.poll()) != null) batch.put(b.key, b.value);
        // Resets the burst counter, so the next enqueueWrite starts a new batch at pending=1.
        pendingWrites.set(0);
        // The drained batch is passed as a PrefsWriteTask. An empty drain schedules nothing.
        if (!batch.isEmpty()) com.bumptech.glide.d_2.z(new PrefsWriteTask(this, batch, 0));
    }

    // Lookup order: memory, native cache, disk cache, shared preferences
    public final CommentCacheEntry loadComment(final String commentId) {
        if (TextUtils.isEmpty(commentId)) return null;

        // A memory hit returns at once, and nothing is copied to other tiers.
        CommentCacheEntry result = commentCache.get(commentId);
        if (result != null) return result;

        if (nativeEnabled) {
            try {
                byte[] data = getCommentNative(postId, commentId);
                if (data != null && data.length > 0) {
                    CommentCacheEntry native_entry = CommentCacheEntry.fromBytes(commentId, data,  this);
                    // An entry without a payload counts as a miss, and the next tier is tried.
                    if (CommentCacheEntry.hasPayload(native_entry)) result = native_entry;
                }
            } catch (UnsatisfiedLinkError | SecurityException ignored) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        if (result != null) {
            // A native hit is copied only into memory.
            cacheComment(commentId, result);
            return result;
        }

        if (diskCache != null) {
            try {
                String diskKey = PREF_COMMENT + commentId;
                byte[] diskData = diskCache.read(diskKey);
                if (diskData != null && diskData.length > 0) {
                    CommentCacheEntry disk_entry = CommentCacheEntry.fromBytes(commentId, diskData,  this);
                    if (CommentCacheEntry.hasPayload(disk_entry)) result = disk_entry;
                }
            } catch (Exception ignored) {
            }
        }

        if (result != null) {
            cacheComment(commentId, result);
            // A disk hit is copied into memory and native storage.
            cacheNative(commentId, result);
            return result;
        }

        try {
            String encoded = commentPrefs.getString(PREF_COMMENT + commentId, null);
            if (encoded != null) {
                // Preference values are Base64 text of the same bytes that the disk and native
                // tiers store.
                byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                CommentCacheEntry prefs_entry = CommentCacheEntry.fromBytes(commentId, data,  this);
                if (CommentCacheEntry.hasPayload(prefs_entry)) result = prefs_entry;
            }
        } catch (Exception ignored) {
        }

        if (result != null) {
            cacheComment(commentId, result);
            cacheNative(commentId, result);
            // A preference hit is copied into every faster tier, so the next load stops earlier.
            writeCommentDisk(commentId, result);
        }

        return result;
    }

    public final PageResult getPage(final int fromIndex) {
        readLock.lock();
        try {
            // Clamps the start to the list size. Example: with 40 entries, fromIndex 30 returns
            // indices 30 to 39 (10 items). fromIndex 50 returns an empty page.
            final int counterSize = Math.min(fromIndex, comments.size());
            final int counterEnd = Math.min(counterSize + INITIAL_PAGE_SIZE, comments.size());

            final ArrayList<CommentsQuery> result = new ArrayList<>(counterEnd - counterSize);
            CommentCacheEntry c;
            for (int i = counterSize; i < counterEnd; i++) {
                c = comments.get(i);
                if (c != null) result.add(new CommentsQuery(c.id, c.comment, c.date));
            }

            // The result reports more pages when entries remain past this page, or while complete
            // is false, even if the list is exhausted.
            boolean hasNext = counterEnd < comments.size() || !complete.get();
            Math.max(totalCount.get(), comments.size());
            return new PageResult(result, hasNext);
        } finally {
            readLock.unlock();
        }
    }

    // Lookup order: memory, native cache, disk cache, shared preferences
    public final UserData loadUser(final String userId) {
        if (TextUtils.isEmpty(userId)) return null;

        UserData result = userCache.get(userId);
        if (result != null) return result;

        if (nativeEnabled) {
            try {
                byte[] data = getUserDataNative(postId, userId);
                if (data != null && data.length > 0) {
                    UserData native_user = UserData.fromBytes(data);
                    if (UserData.isValid(native_user)) result = native_user;
                }
            } catch (UnsatisfiedLinkError | SecurityException ignored) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        if (result != null) {
            // Unlike loadComment, no id set is touched for users.
            userCache.put(userId, result);
            return result;
        }

        if (diskCache != null) {
            try {
                String diskKey = PREF_USER + userId;
                byte[] diskData = diskCache.read(diskKey);
                if (diskData != null && diskData.length > 0) {
                    UserData disk_user = UserData.fromBytes(diskData);
                    if (UserData.isValid(disk_user)) result = disk_user;
                }
            } catch (Exception ignored) {
            }
        }

        if (result != null) {
            userCache.put(userId, result);
            cacheUserNative(userId, result);
            return result;
        }

        try {
            String encoded = userPrefs.getString(PREF_USER + userId, null);
            if (encoded != null) {
                byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                UserData prefs_user = UserData.fromBytes(data);
                if (UserData.isValid(prefs_user)) result = prefs_user;
            }
        } catch (Exception ignored) {
        }

        if (result != null) {
            userCache.put(userId, result);
            cacheUserNative(userId, result);
            writeUserDisk(userId, result);
        }

        return result;
    }

    /**
     * Rebuilds the cached comment set at start. It first warms userCache from user preferences. It
     * then loads every id the native store lists, through loadComment's full tier lookup. Finally
     * it adds preference-only comments to every tier. The result comes from a HashMap, so it is in
     * no order.
     */
    public final ArrayList<CommentCacheEntry> loadCached() {
        // A snapshot taken before any writes. The deletion pruning below checks against this
        // snapshot.
        final Map<String, ?> commentData = commentPrefs.getAll();
        final int estimatedSize = Math.max(commentData.size(), 32);
        final HashMap<String, CommentCacheEntry> merged = new HashMap<>(estimatedSize * 2);

        final Map<String, ?> userData = userPrefs.getAll();
        for (Map.Entry<String, ?> entry : userData.entrySet()) {
            final String key = entry.getKey();
            if (!key.startsWith(PREF_USER)) continue;

            String userId = key.substring(PREF_USER.length());
            // Users already in memory are not decoded again.
            if (userCache.get(userId) != null) continue;

            try {
                Object val = entry.getValue();
                if (val instanceof String) {
                    UserData user = UserData.fromBytes(
                            Base64.decode((String) val, Base64.DEFAULT)
                    );
                    if (UserData.isValid(user)) {
                        userCache.put(userId, user);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        final Set<String> nativeIdSet = new HashSet<>();
        if (nativeEnabled) {
            try {
                String[] nativeIds = getAllCachedCommentIds(postId);
                if (nativeIds != null) {
                    for (String id : nativeIds) {
                        // The id is recorded before the deleted check so that a deleted id with a
                        // native copy keeps its deletion mark.
                        nativeIdSet.add(id);
                        if (deletedIds.contains(id)) continue;
                        CommentCacheEntry nativeEntry = loadComment(id);
                        if (nativeEntry != null) {
                            merged.put(id, nativeEntry);
                        }
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        for (final Map.Entry<String, ?> entry : commentData.entrySet()) {
            final String key = entry.getKey();
            if (!key.startsWith(PREF_COMMENT)) continue;

            String id = key.substring(PREF_COMMENT.length());
            // Comments already found through the native list are not decoded again.
            if (merged.containsKey(id) || deletedIds.contains(id)) continue;

            try {
                Object val = entry.getValue();
                if (val instanceof String) {
                    byte[] data = Base64.decode((String) val, Base64.DEFAULT);
                    CommentCacheEntry cached = CommentCacheEntry.fromBytes(id, data,  this);
                    if (CommentCacheEntry.hasPayload(cached)) {
                        merged.put(id, cached);
                        cacheComment(id, cached);
                        cacheNative(id, cached);
                        writeCommentDisk(id, cached);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (!deletedIds.isEmpty()) {
            final Iterator<String> it = deletedIds.iterator();
            boolean changed = false;
            while (it.hasNext()) {
                String id = it.next();
                // A deletion mark is dropped once neither preferences nor native storage still
                // lists the id. The trimmed set is saved only if something changed.
                if (!commentData.containsKey(PREF_COMMENT + id) && !nativeIdSet.contains(id)) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) {
                commentPrefs.edit().putStringSet(KEY_DELETED_IDS, new HashSet<>(deletedIds)).apply();
            }
        }

        return new ArrayList<>(merged.values());
    }

    public final void cancelTask(final int taskId) {
        // Removing before completing means a second cancel with the same id does nothing.
        final CompletableSubject task = pendingTasks.remove(taskId);
        if (task != null) task.onComplete();
    }

    /**
     * Turns one Firestore document into a cache entry and writes it to memory, native and disk
     * storage, and to the preference queue unless suppressWrites is set. Returns null when the
     * document does not map to a comment or has no comment_date timestamp.
     */
    public final CommentCacheEntry parseSnapshot(final DocumentSnapshot doc) {
        final String commentId = doc.getId();
        final CommentsClass comment = doc.toObject(CommentsClass.class);
        final Timestamp commentDate = doc.getTimestamp("comment_date");

        if (comment == null || commentDate == null) return null;

        final String commentUser = comment.getCommentUser();
        final String userName = comment.getUserName();
        final String commentImage = comment.getCommentImage();

        // Author data is cached only when both the user id and the name are present.
        if (!TextUtils.isEmpty(commentUser) && !TextUtils.isEmpty(userName)) {
            // Image values of 10 characters or fewer are stored as no image.
            String image = (!TextUtils.isEmpty(commentImage) && commentImage.length() > 10) ? commentImage : null;
            UserData cached = userCache.get(commentUser);
            // The cached user is replaced only when missing or when matches reports a difference.
            // This avoids rewriting every tier for repeat authors.
            if (cached == null || !cached.matches(userName, image)) {
                cached = new UserData(userName, image);
                userCache.put(commentUser, cached);
                cacheUserNative(commentUser, cached);
                writeUserDisk(commentUser, cached);
                if (!suppressWrites.get() && UserData.isValid(cached)) {
                    enqueueWrite(KeyUtils.concat(PREF_USER, commentUser), Base64.encodeToString(cached.toBytes(), Base64.DEFAULT), "user");
                }
            }
        }

        final CommentCacheEntry entry = new CommentCacheEntry(commentId, comment, commentDate,  this);
        // Puts directly rather than through cacheComment, so knownIds is not updated.
        // insertComments, called from fromSnapshots, would otherwise reject this entry as a
        // duplicate.
        commentCache.put(commentId, entry);
        cacheNative(commentId, entry);
        writeCommentDisk(commentId, entry);

        if (!suppressWrites.get()) {
            enqueueWrite(KeyUtils.concat(PREF_COMMENT, commentId), Base64.encodeToString(entry.serialized, Base64.DEFAULT), "comment");
        }

        return entry;
    }

    /**
     * Returns one query row per parsed document, in document order. Unparseable documents are
     * skipped. The same entries are then inserted into the ordered list.
     */
    public final ArrayList<CommentsQuery> fromSnapshots(final List<DocumentSnapshot> documents) {
        final int docCount = documents.size();
        final ArrayList<CommentsQuery> results = new ArrayList<>(docCount);

        ArrayList<CommentCacheEntry> entries = listPool.acquire();
        if (entries == null) entries = new ArrayList<>(CACHE_CHUNK_SIZE);
        entries.clear();

        try {
            for (final DocumentSnapshot doc : documents) {
                final CommentCacheEntry entry = parseSnapshot(doc);
                if (entry != null) {
                    results.add(new CommentsQuery(entry.id, entry.comment, entry.date));
                    entries.add(entry);
                }
            }

            if (!entries.isEmpty()) {
                Timestamp maxDate = null;
                // Finds the newest date in this batch. Example: dates 5, 9 and 7 set
                // latestCommentDate to 9.
                for (int i = 0, s = entries.size(); i < s; i++) {
                    Timestamp d = entries.get(i).date;
                    if (d != null && (maxDate == null || d.compareTo(maxDate) > 0)) maxDate = d;
                }
                if (maxDate != null) latestCommentDate = maxDate;
                // insertComments copies the entries into its own batch list, so recycling this
                // list afterwards leaves the inserted comments intact.
                insertComments(entries);
            }
        } finally {
            recycle(entries);
        }

        return results;
    }

    public final void writeCommentDisk(final String commentId, final CommentCacheEntry entry) {
        if (diskCache == null) return;
        try {
            // Uses the same "com_" key form as the preference store.
            diskCache.write(PREF_COMMENT + commentId, entry.serialized);
        } catch (Exception ignored) {
        }
    }

    public final void cacheComment(final String commentId, final CommentCacheEntry entry) {
        commentCache.put(commentId, entry);
        // Marks the id as known, so a later insertComments of the same id is skipped.
        knownIds.add(commentId);
    }

    public final void cacheNative(final String commentId, final CommentCacheEntry entry) {
        // Entries without a payload are never written natively.
        if (!nativeEnabled || !CommentCacheEntry.hasPayload(entry)) return;
        try {
            cacheCommentNative(postId, commentId, entry.serialized);
        } catch (UnsatisfiedLinkError | SecurityException ignored) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    public final void writeUserDisk(final String userId, final UserData user) {
        if (diskCache == null || !UserData.isValid(user)) {
            return;
        }

        try {
            diskCache.write(PREF_USER + userId, user.toBytes());
        } catch (Exception ignored) {
        }
    }

    public final void cacheUserNative(final String userId, final UserData user) {
        if (!nativeEnabled || !UserData.isValid(user)) return;

        try {
            cacheUserDataNative(postId, userId, user.toBytes());
        } catch (UnsatisfiedLinkError | SecurityException ignored) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    public final void recycle(final ArrayList<CommentCacheEntry> list) {
        // Cleared before release so no pooled list keeps entries alive. If the release throws, the
        // list is simply dropped.
        list.clear();
        try {
            listPool.release(list);
        } catch (Exception ignored) {
        }
    }

    // Queues a preference write and (re)schedules a batched flush; falls back to a direct write when the queue is full
    public final void enqueueWrite(final String key, final String value, final String type) {
        // offer returning false means the queue is full. That value is then written on its own via
        // the executor instead of being batched.
        if (!writeQueue.offer(new KeyValue(key, value))) {
            if (!executor.isShutdown()) executor.execute(new PrefPutTask(this, key, value, type, 0));
            return;
        }

        final int pending = pendingWrites.incrementAndGet();
        final long now = System.currentTimeMillis();

        // Only the first write of a burst sets lastWriteTime, so the window is measured from the
        // burst's start.
        if (pending == 1) {
            lastWriteTime = now;
        }

        final boolean suppress = suppressWrites.get();
        final long delay;

        // Delay choice: pending 1 gives 400 ms. A second write within 600 ms gives 200 ms, 3 or 4
        // writes give 100 ms, and 5 or more give 0. A second write more than 600 ms after the
        // first also gives 0. When suppressWrites is set, the delay is always 0.
        if (suppress) {
            delay = 0L;
        } else if (pending >= MAX_PENDING_WRITES) {
            delay = 0L;
        } else if (pending >= BATCH_THRESHOLD) {
            delay = BATCH_DELAY_QUICK;
        } else if (pending <= 1 || (now - lastWriteTime) <= BURST_WINDOW_MS) {
            delay = pending == 2 ? INITIAL_WRITE_DELAY : BATCH_DELAY_BURST;
        } else {
            delay = 0L;
        }

        if (!scheduler.isShutdown()) {
            // Each call schedules a fresh task and cancels the previous pending one without
            // interrupting it, so in most cases only the latest schedule fires.
            final ScheduledFuture<?> newFuture = scheduler.schedule(new CacheLoadTask(this, 1), delay, TimeUnit.MILLISECONDS);
            final ScheduledFuture<?> old = pendingFlush.getAndSet(newFuture);
            if (old != null) old.cancel(false);
        }
    }

    /**
     * Each native call is keyed by postId plus a comment or user id. Callers catch link failures
     * to disable the native tiers.
     */
    private native void cacheCommentNative(String postId, String commentId, byte[] data);

    private native void cacheUserDataNative(String postId, String userId, byte[] data);

    private native String[] getAllCachedCommentIds(String postId);

    private native byte[] getCommentNative(String postId, String commentId);

    private native byte[] getUserDataNative(String postId, String userId);

}

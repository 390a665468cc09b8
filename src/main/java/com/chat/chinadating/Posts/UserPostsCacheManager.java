/*
 * Caches one user's posts and their authors in several tiers: in-memory LRU maps, a native
 * library, a DiskCache file and two SharedPreferences stores. Lookups fall back tier by tier and
 * copy each hit into the earlier tiers. Firestore documents enter through fromSnapshots and
 * toPost, which write each post to every tier, queue debounced preference writes, and feed
 * addPosts. addPosts keeps the shared posts list ordered by date, newest first, under the write
 * lock and refreshes the key index. getPage reads 30-item slices of that list under the read lock.
 * A native link error clears nativeEnabled, after which the native tier is skipped.
 */
package com.chat.chinadating.Posts;

import androidx.collection.LruCache;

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
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import keys.KeyUtils;
import app.posts.PostsQuery;
import callbacks.CacheListener;
import pool.ObjectPool;
import queue.PendingQueue;
import storage.UserData;
import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import io.reactivex.rxjava3.subjects.CompletableSubject;
import util.CacheUtils;

final class UserPostsCacheManager {

    // ==================== NATIVE METHODS ====================
    static {
        // A load failure is swallowed here; the first native call then throws
        // UnsatisfiedLinkError, which the callers catch to clear nativeEnabled.
        try {
            System.loadLibrary("posts-native");
        } catch (Throwable ignored) {
        }
    }

    /**
     * The native entry points key data by this manager's userId plus a post id or user key;
     * callers treat a null or empty result as a miss.
     */
    private native void cachePostNative(String userId, String postId, byte[] data);

    private native byte[] getPostNative(String userId, String postId);

    private native String[] getAllCachedPostIds(String userId);

    private native void cacheUserDataNative(String userId, String key, byte[] data);

    private native byte[] getUserDataNative(String userId, String key);

    // ==================== CONSTANTS ====================
    private static final int MAX_CACHED_POSTS = 1000;
    /**
     * Page size for getPage, for the page numbers passed to the index rebuilds, and for the
     * capacity of pooled lists.
     */
    private static final int POSTS_PER_PAGE = 30;

    // ==================== CLASS-LEVEL CONSTANTS ====================
    public static final DateOrderComparator POST_ORDER = new DateOrderComparator(1);

    // ==================== FIELDS ====================
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * The read lock guards getPage's reads of posts; addPosts holds the write lock for every
     * change to the list.
     */
    public final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    public final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    /**
     * Key index over posts; rebuildIndex builds a new map and swaps it in whole, while
     * rebuildIndexFrom patches the current map in place.
     */
    public final AtomicReference<ConcurrentHashMap<String, Integer>> postsIndex =
            new AtomicReference<>(new ConcurrentHashMap<>(MAX_CACHED_POSTS, 0.75F, 4));
    /**
     * Keys already accepted into posts; addPosts relies on add returning false to drop repeats
     * across batches.
     */
    public final Set<String> seenIds = CacheUtils.newConcurrentSet(0.75F, MAX_CACHED_POSTS, 4);
    public final AtomicInteger postCount = new AtomicInteger(0);
    /**
     * While false, getPage reports more items even at the end of the list.
     */
    public final AtomicBoolean exhausted = new AtomicBoolean(false);
    /**
     * Completion subjects by task id; cancelTask completes and drops one.
     */
    public final ConcurrentHashMap<Integer, CompletableSubject> pendingTasks = new ConcurrentHashMap<>();
    public final CountDownLatch loadedLatch = new CountDownLatch(1);
    /**
     * When set, toPost queues no preference writes and scheduleWrite flushes with no delay.
     */
    public final AtomicBoolean writesPaused = new AtomicBoolean(false);
    /**
     * Post ids hidden from getAllCachedPosts, saved under the deleted_ids preference and pruned
     * once no store still lists the id.
     */
    public final Set<String> deletedIds = CacheUtils.newConcurrentSet(0.75F, 16, 2);

    /**
     * A single thread, so debounced flush tasks run one at a time.
     */
    public final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new WriteThreadFactory(1));
    /**
     * Handle of the latest scheduled flush, kept so that a newer write can cancel it.
     */
    public final AtomicReference<Future<?>> scheduledWrite = new AtomicReference<>();
    public final ObjectPool<ByteArrayOutputStream> postPool = new ObjectPool<>(8);
    public final ObjectPool<ArrayList<CachedPost>> listPool = new ObjectPool<>(4);

    /**
     * Preference writes waiting for the next flush; writeCount counts them since the last flush,
     * and firstWriteTime marks when the first of that burst arrived.
     */
    public final PendingQueue pendingWrites = new PendingQueue();
    public final AtomicInteger writeCount = new AtomicInteger(0);
    public volatile long firstWriteTime = 0;

    /**
     * Timestamp of the first post in the last non-empty fromSnapshots batch.
     */
    public volatile Timestamp latestDate;

    public final String userId;
    /**
     * Held weakly, so this object alone does not keep the context from being collected.
     */
    public final WeakReference<Context> contextRef;
    public final FirebaseFirestore firestore;

    public final LruCache<String, CachedPost> postCache;
    public final LruCache<String, UserData> userCache;
    /**
     * Volatile because addPosts may swap in a newly merged list instead of editing this one.
     */
    public volatile ArrayList<CachedPost> posts;
    public final SharedPreferences postPrefs;
    public final SharedPreferences userPrefs;
    public final DiskCache diskCache;

    public volatile CacheListener listener;

    public final ExecutorService executor;

    /**
     * Cleared on a native link or security error, after which the native steps are skipped.
     */
    public volatile boolean nativeEnabled = true;

    // ==================== CONSTRUCTOR ====================
    public UserPostsCacheManager(final Context context,
                                 final FirebaseFirestore firestore,
                                 final String userId) {
        // Both preference stores are looked up with the user id alongside their own prefix.
        this.userId = userId;
        this.contextRef = new WeakReference<>(context);
        this.firestore = firestore;

        this.postCache = new LruCache<>(512);
        this.userCache = new LruCache<>(256);
        this.posts = new ArrayList<>(512);
        this.postPrefs = CacheUtils.getPrefs("user_posts_cache_", userId, context, 0);
        this.userPrefs = CacheUtils.getPrefs("user_cache_posts_", userId, context, 0);

        this.executor = Executors.newFixedThreadPool(2);
        this.nativeEnabled = true;

        DiskCache createdCache;
        try {
            // If the posts_mmap folder can neither be found nor created, the file goes straight
            // into the cache directory.
            File baseDir = new File(context.getCacheDir(), "posts_mmap");
            if (!baseDir.exists() && !baseDir.mkdirs()) {
                baseDir = context.getCacheDir();
            }
            createdCache = new DiskCache(
                    new File(baseDir, "user_posts_" + userId + ".bin").getPath()
            );
        } catch (Exception e) {
            // A null diskCache turns off the disk tier; each disk helper checks for it first.
            createdCache = null;
        }
        this.diskCache = createdCache;

        try {
            // Prefills the pools with 8 byte buffers of 2048 bytes and 4 lists sized for one page.
            for (int i = 0; i < 8; i++) {
                postPool.release(new ByteArrayOutputStream(2048));
            }
            for (int i = 0; i < 4; i++) {
                listPool.release(new ArrayList<>(POSTS_PER_PAGE));
            }
        } catch (Exception ignored) {
        }

        try {
            // Restores deletion marks from earlier runs; a read failure leaves the set empty.
            Set<String> loadedSet = postPrefs.getStringSet("deleted_ids", Collections.emptySet());
            deletedIds.addAll(loadedSet);
        } catch (Exception ignored) {
        }

        // Starts background maintenance in mode 2 on the two-thread executor, after all fields
        // above are set.
        executor.submit(new CacheMaintenanceTask(this, 2));
    }

    /**
     * Stores the post's serialized bytes under post_ plus its id; it does nothing without a disk
     * cache and drops write errors.
     */
    public final void saveToFile(String postId, CachedPost post) {
        if (diskCache == null) return;
        try {
            diskCache.write("post_" + postId, post.serialized);
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads every post this user has stored, minus deleted ids, and first warms the user cache
     * from saved author entries. Native ids are read before preference entries, and a post found
     * both ways keeps its native copy. The returned list follows HashMap order, not date order.
     */
    public final ArrayList<CachedPost> getAllCachedPosts() {
        Map<String, ?> allPosts = postPrefs.getAll();
        HashMap<String, CachedPost> allPostsMap = new HashMap<>(Math.max(allPosts.size(), 32) * 2);

        Map<String, ?> allUsers = userPrefs.getAll();

        for (Map.Entry<String, ?> entry : allUsers.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith("user_")) continue;

            // Drops the five-character prefix, so user_abc yields abc. This local hides the userId
            // field only inside the loop, so the native call below uses the field.
            String userId = key.substring(5);
            if (userCache.get(userId) != null) continue;

            try {
                Object value = entry.getValue();
                if (value instanceof String) {
                    UserData cachedUser = UserData.fromBytes(Base64.decode((String) value, Base64.DEFAULT));
                    if (UserData.isValid(cachedUser)) {
                        userCache.put(userId, cachedUser);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Collects every id seen in native or preference storage, deleted ones too, so that stale
        // deletion marks can be found afterward.
        Set<String> presentIds = new HashSet<>();
        if (nativeEnabled) {
            try {
                String[] nativeIds = getAllCachedPostIds(userId);
                if (nativeIds != null) {
                    for (String id : nativeIds) {
                        presentIds.add(id);
                        if (deletedIds.contains(id)) continue;
                        // getPost checks memory before native storage, so a post already in the
                        // LRU map is reused.
                        CachedPost post = getPost(id);

                        if (post != null) {
                            allPostsMap.put(id, post);
                        }
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                // The library is missing, so native storage is skipped from now on and the
                // preference entries below still load.
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        for (Map.Entry<String, ?> entry : allPosts.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith("post_")) continue;

            String postId = key.substring(5);
            presentIds.add(postId);
            if (deletedIds.contains(postId)) continue;
            // Already loaded from native storage, so the preference copy is not decoded.
            if (allPostsMap.containsKey(postId)) continue;

            try {
                Object value = entry.getValue();
                if (value instanceof String) {
                    byte[] data = Base64.decode((String) value, Base64.DEFAULT);
                    CachedPost post = CachedPost.deserialize(postId, data, this);
                    if (CachedPost.isValid(post)) {
                        allPostsMap.put(postId, post);
                        // A post read only from preferences is copied to memory, native storage
                        // and the disk file, so later lookups hit earlier tiers.
                        cacheInMemory(postId, post);
                        cachePostIfNative(postId, post);
                        saveToFile(postId, post);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Forget deletion marks for posts that no longer exist in any cache
        if (!deletedIds.isEmpty()) {
            // The set is written back only if something was removed, as a fresh HashSet copy; for
            // example, deleted {a, b} with only a still stored leaves and saves {a}.
            boolean deletedChanged = false;
            Iterator<String> deletedIterator = deletedIds.iterator();
            while (deletedIterator.hasNext()) {
                String deletedId = deletedIterator.next();
                if (!presentIds.contains(deletedId)) {
                    deletedIterator.remove();
                    deletedChanged = true;
                }
            }
            if (deletedChanged) {
                postPrefs.edit().putStringSet("deleted_ids", new HashSet<>(deletedIds)).apply();
            }
        }

        return new ArrayList<>(allPostsMap.values());
    }

    /**
     * Drains the whole queue into one map, so a later entry for a key replaces an earlier one. It
     * then resets the burst counter and hands a non-empty batch to a PrefsWriteTask.
     */
    public final void flushPendingWrites() {
        HashMap<String, String> batch = new HashMap<>();

        KeyValue item;
        while ((item = (KeyValue) pendingWrites.poll()) != null) {
            batch.put(item.key, item.value);
        }
        writeCount.set(0);

        if (!batch.isEmpty()) {
            com.bumptech.glide.d_2.z(
                    new PrefsWriteTask(this, batch, 1)
            );
        }
    }

    // ==================== HELPER METHODS ====================
    public final void cancelTask(int taskId) {
        // remove is atomic, so when two callers race only one gets the subject and completes it.
        CompletableSubject task = pendingTasks.remove(taskId);
        if (task != null) {
            task.onComplete();
        }
    }

    /**
     * Returns null when the document does not map to PostsClass or has no post_date; otherwise it
     * refreshes the author's cached name and thumbnail and stores the post in every tier.
     */
    public final CachedPost toPost(DocumentSnapshot doc) {
        String docId = doc.getId();
        PostsClass userPost = doc.toObject(PostsClass.class);
        Timestamp date = doc.getTimestamp("post_date");
        if (userPost == null || date == null) {
            return null;
        }

        String userId = userPost.getPostUser();
        String userName = userPost.getPostUname();
        String userImage = userPost.getPostUthumb();

        // Author data is only updated when both the id and the name are present.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
            // Placeholder or too short thumbnails are treated as missing
            if (TextUtils.isEmpty(userImage) || userImage.equals("thumb") || userImage.length() <= 10) {
                userImage = null;
            }

            UserData existing = userCache.get(userId);
            // Author data is rewritten only when nothing is cached for this id or the cached name
            // or image differ.
            boolean userChanged = existing == null || !existing.matches(userName, userImage);

            if (userChanged) {
                UserData cachedUser = new UserData(userName, userImage);
                userCache.put(userId, cachedUser);
                cacheUserIfNative(userId, cachedUser);
                saveUserToFile(userId, cachedUser);

                // Preferences get the author only when writes are not paused and the record is
                // valid; memory, native and disk copies are written either way.
                if (!writesPaused.get() && UserData.isValid(cachedUser)) {
                    scheduleWrite(
                            "user_" + userId,
                            Base64.encodeToString(cachedUser.toBytes(), Base64.DEFAULT),
                            "user"
                    );
                }
            }
        }

        // The post itself is rewritten to every tier on each call, changed or not.
        CachedPost post = new CachedPost(docId, userPost, date, this);
        cacheInMemory(docId, post);
        cachePostIfNative(docId, post);
        saveToFile(docId, post);

        if (!writesPaused.get()) {
            scheduleWrite("post_" + docId,
                    Base64.encodeToString(post.serialized, Base64.DEFAULT),
                    "post");
        }

        return post;
    }

    /**
     * Converts a batch, skipping documents toPost rejects, and adds the kept posts to the shared
     * list. The scratch list comes from listPool and goes back in the finally block even on an
     * exception. addPosts copies its entries, so clearing the scratch list afterward leaves posts
     * intact.
     */
    public final ArrayList<PostsQuery> fromSnapshots(List<DocumentSnapshot> docs) {
        ArrayList<PostsQuery> queryList = new ArrayList<>(docs.size());
        ArrayList<CachedPost> cachedPosts = listPool.acquire();
        if (cachedPosts == null) cachedPosts = new ArrayList<>(POSTS_PER_PAGE);
        cachedPosts.clear();

        try {
            for (DocumentSnapshot doc : docs) {
                CachedPost cachedPost = toPost(doc);
                if (cachedPost != null) {
                    queryList.add(new PostsQuery(cachedPost.key, cachedPost.post, cachedPost.timestamp));
                    cachedPosts.add(cachedPost);
                }
            }
            if (!cachedPosts.isEmpty()) {
                // Takes the first kept post as the newest, which holds for results in buildQuery's
                // descending post_date order.
                Timestamp maxDate = cachedPosts.get(0).timestamp;
                if (maxDate != null) {
                    latestDate = maxDate;
                }
                addPosts(cachedPosts);
            }
        } finally {
            releaseList(cachedPosts);
        }
        return queryList;
    }

    /**
     * The argument is used as an item offset: with 45 posts, 30 returns items 30 to 44, and 60 is
     * clamped to an empty slice. Null entries are skipped, so a slice can hold fewer than 30.
     */
    public final PageResult getPage(int page) {
        readLock.lock();
        try {
            int startIndex = Math.min(page, posts.size());
            int endIndex = Math.min(startIndex + POSTS_PER_PAGE, posts.size());
            ArrayList<PostsQuery> pageList = new ArrayList<>(endIndex - startIndex);

            for (int i = startIndex; i < endIndex; i++) {
                CachedPost post = posts.get(i);
                if (post != null) {
                    pageList.add(new PostsQuery(post.key, post.post, post.timestamp));
                }
            }

            // With 45 posts, a start of 30 and an end of 45, this is true only while exhausted is
            // false.
            boolean hasMore = endIndex < posts.size() || !exhausted.get();
            Math.max(postCount.get(), posts.size());

            return new PageResult(pageList, hasMore);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Filters out nulls, empty keys and repeats via seenIds, sorts the rest with POST_ORDER, then
     * inserts them by one of four paths under the write lock. A single post is placed by binary
     * search; a batch is appended to an empty list or past the tail, or prepended before the head.
     * Otherwise the batch is merged with the existing list.
     */
    public final void addPosts(ArrayList<CachedPost> incoming) {
        if (incoming.isEmpty()) return;

        ArrayList<CachedPost> validPosts = listPool.acquire();
        if (validPosts == null) validPosts = new ArrayList<>(POSTS_PER_PAGE);
        validPosts.clear();

        for (CachedPost post : incoming) {
            if (post != null && !TextUtils.isEmpty(post.key) && seenIds.add(post.key)) {
                validPosts.add(post);
            }
        }

        if (validPosts.isEmpty()) {
            releaseList(validPosts);
            return;
        }

        final int newSize = validPosts.size();
        final int originalSize = newSize;

        if (newSize > 1) Collections.sort(validPosts, POST_ORDER);

        writeLock.lock();
        try {
            final int currentSize = posts.size();

            if (newSize == 1) {
                // Posts are kept newest first; find the slot after all posts at least as new
                CachedPost singlePost = validPosts.get(0);
                // Binary search for the first slot holding an older post, so equal times stay
                // ahead; times 10, 8, 8, 5 and a new 8 give slot 3. A new post without a timestamp
                // goes after every dated post.
                int insertPos = 0;
                int high = posts.size();
                while (insertPos < high) {
                    int mid = (insertPos + high) >>> 1;
                    CachedPost midPost = posts.get(mid);
                    if (midPost != null && midPost.timestamp != null
                            && (singlePost.timestamp == null
                            || midPost.timestamp.compareTo(singlePost.timestamp) >= 0)) {
                        insertPos = mid + 1;
                    } else {
                        high = mid;
                    }
                }
                posts.add(insertPos, validPosts.get(0));
                postCount.set(posts.size());
                // Only positions from the insert slot on shift, so the index is patched from that
                // page; slot 65 means page 2.
                rebuildIndexFrom(insertPos / POSTS_PER_PAGE);

            } else if (currentSize == 0) {
                posts.addAll(validPosts);
                postCount.set(posts.size());
                // currentSize is 0 here, so the index is patched from page 0.
                rebuildIndexFrom(currentSize / POSTS_PER_PAGE);

            } else {
                CachedPost firstValid = validPosts.get(0);
                CachedPost lastExisting = posts.get(currentSize - 1);

                // If the newest incoming post is no newer than the tail, or has no time, the batch
                // is appended. For example, existing times 9 to 5 and incoming 4, 2 append and
                // patch from page currentSize / 30.
                if (firstValid.timestamp == null || (lastExisting.timestamp != null &&
                        firstValid.timestamp.compareTo(lastExisting.timestamp) <= 0)) {
                    posts.addAll(validPosts);
                    postCount.set(posts.size());
                    rebuildIndexFrom(currentSize / POSTS_PER_PAGE);

                } else {
                    CachedPost lastValid = validPosts.get(originalSize - 1);
                    CachedPost firstExisting = posts.get(0);

                    // If even the oldest incoming post is strictly newer than the head, or the
                    // head has no time, the batch goes in front. Every position moves, so the
                    // whole index is rebuilt.
                    if (firstExisting.timestamp == null || (lastValid.timestamp != null &&
                            lastValid.timestamp.compareTo(firstExisting.timestamp) > 0)) {
                        posts.addAll(0, validPosts);
                        postCount.set(posts.size());
                        rebuildIndex();

                    } else {
                        // The ranges overlap, so the lists are merged into a new one that replaces
                        // posts. A result of 0 means page 0 changed, and the whole index is
                        // rebuilt.
                        ArrayList<CachedPost> merged = new ArrayList<>(currentSize + newSize);
                        int dirtyPage = mergeSorted(posts, currentSize, validPosts, newSize, merged);
                        posts = merged;
                        postCount.set(posts.size());

                        if (dirtyPage == 0) {
                            rebuildIndex();
                        } else {
                            rebuildIndexFrom(dirtyPage);
                        }
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }

        // Returned to the pool only after the lock has been released.
        releaseList(validPosts);
    }

    // Merges two newest-first lists; returns the first page that received an incoming post, or 0
    public static int mergeSorted(ArrayList<CachedPost> existing, int existingSize,
                                  ArrayList<CachedPost> incoming, int incomingSize,
                                  ArrayList<CachedPost> destination) {
        // Ties go to the existing post, and an existing null entry or one without a time yields to
        // the incoming post. dirtyPage records the destination page where the first incoming post
        // landed; after 40 existing posts it is 40 / 30 = 1. Once it reaches 0, it is no longer
        // checked.
        int i = 0, j = 0;
        int dirtyPage = Integer.MAX_VALUE;

        while (i < existingSize && j < incomingSize) {
            CachedPost currentExisting = existing.get(i);
            CachedPost currentIncoming = incoming.get(j);

            boolean takeExisting = currentExisting != null && currentExisting.timestamp != null &&
                    (currentIncoming.timestamp == null ||
                            currentExisting.timestamp.compareTo(currentIncoming.timestamp) >= 0);

            if (takeExisting) {
                destination.add(currentExisting);
                i++;
            } else {
                if (dirtyPage > 0) {
                    int page = destination.size() / POSTS_PER_PAGE;
                    if (page < dirtyPage) dirtyPage = page;
                }
                destination.add(currentIncoming);
                j++;
            }
        }

        while (i < existingSize) {
            destination.add(existing.get(i++));
        }

        while (j < incomingSize) {
            if (dirtyPage > 0) {
                int page = destination.size() / POSTS_PER_PAGE;
                if (page < dirtyPage) dirtyPage = page;
            }
            destination.add(incoming.get(j++));
        }

        // Both an empty incoming list and a first placement on page 0 return 0, which addPosts
        // treats as a full rebuild.
        return dirtyPage == Integer.MAX_VALUE ? 0 : dirtyPage;
    }

    /**
     * Queries this user's posts, newest first. afterDate keeps only strictly newer posts, cursor
     * resumes after the given value, and limit caps the count. A null argument leaves that clause
     * out.
     */
    public final Query buildQuery(Integer limit, Timestamp afterDate, Object cursor) {
        Query query = firestore.collection("posts")
                .whereEqualTo("post_user", userId)
                .orderBy("post_date", Query.Direction.DESCENDING);

        if (afterDate != null) {
            query = query.whereGreaterThan("post_date", afterDate);
        }
        if (cursor != null) {
            query = query.startAfter(cursor);
        }
        if (limit != null) {
            query = query.limit(limit);
        }

        return query;
    }

    // Looks up a post in memory, then native storage, then the disk file, then preferences
    public final CachedPost getPost(String postKey) {
        // Each hit is copied into the tiers checked before it: a native hit goes to memory, a disk
        // hit to memory and native, and a preference hit to all three. Data that fails to
        // deserialize or validate falls through to the next tier.
        if (TextUtils.isEmpty(postKey)) return null;

        CachedPost post = postCache.get(postKey);
        if (post != null) return post;

        if (nativeEnabled) {
            try {
                byte[] data = getPostNative(userId, postKey);
                if (data != null && data.length > 0) {
                    post = CachedPost.deserialize(postKey, data, this);
                    if (CachedPost.isValid(post)) {
                        cacheInMemory(postKey, post);
                        return post;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                // A link or security error turns native storage off for all later calls.
                nativeEnabled = false;
                post = null;
            } catch (Exception e) {
                post = null;
            }
        }

        if (diskCache != null) {
            try {
                byte[] data = diskCache.read("post_" + postKey);
                if (data != null && data.length > 0) {
                    post = CachedPost.deserialize(postKey, data, this);
                    if (CachedPost.isValid(post)) {
                        cacheInMemory(postKey, post);
                        cachePostIfNative(postKey, post);
                        return post;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        try {
            String base64Data = postPrefs.getString("post_" + postKey, null);
            if (base64Data != null) {
                byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
                post = CachedPost.deserialize(postKey, data, this);
                if (CachedPost.isValid(post)) {
                    cacheInMemory(postKey, post);
                    cachePostIfNative(postKey, post);
                    saveToFile(postKey, post);
                    return post;
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    public final void cacheInMemory(String key, CachedPost post) {
        postCache.put(key, post);
    }

    /**
     * Writes only valid posts, and only while the native tier is on.
     */
    public final void cachePostIfNative(String key, CachedPost post) {
        if (nativeEnabled && CachedPost.isValid(post)) {
            try {
                cachePostNative(userId, key, post.serialized);
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same tiered lookup and promotion as getPost, for author records, using user_ keys for the
     * disk file and preferences.
     */
    public final UserData getUserData(String key) {
        if (TextUtils.isEmpty(key)) return null;

        UserData user = userCache.get(key);
        if (user != null) return user;

        if (nativeEnabled) {
            try {
                byte[] data = getUserDataNative(userId, key);
                if (data != null && data.length > 0) {
                    user = UserData.fromBytes(data);
                    if (UserData.isValid(user)) {
                        userCache.put(key, user);
                        return user;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
                user = null;
            } catch (Exception e) {
                user = null;
            }
        }

        if (diskCache != null) {
            try {
                byte[] data = diskCache.read("user_" + key);
                if (data != null && data.length > 0) {
                    user = UserData.fromBytes(data);
                    if (UserData.isValid(user)) {
                        userCache.put(key, user);
                        cacheUserIfNative(key, user);
                        return user;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        try {
            String base64Data = userPrefs.getString("user_" + key, null);
            if (base64Data != null) {
                byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
                user = UserData.fromBytes(data);
                if (UserData.isValid(user)) {
                    userCache.put(key, user);
                    cacheUserIfNative(key, user);
                    saveUserToFile(key, user);
                    return user;
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    public final void saveUserToFile(String key, UserData user) {
        if (diskCache == null || !UserData.isValid(user)) return;
        try {
            diskCache.write("user_" + key, user.toBytes());
        } catch (Exception ignored) {
        }
    }

    public final void cacheUserIfNative(String key, UserData user) {
        if (nativeEnabled && UserData.isValid(user)) {
            try {
                cacheUserDataNative(userId, key, user.toBytes());
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds a new index over the whole list, then publishes it in one set, so readers never see a
     * half-built map. The loop body is empty: each step moves i to whatever CacheUtils.indexEntry
     * returns.
     */
    public final void rebuildIndex() {
        int size = posts.size();
        int capacity = KeyUtils.scaledCapacity(size, 4, 3, 2);
        ConcurrentHashMap<String, Integer> map = new ConcurrentHashMap<>(capacity, 0.75f, 4);

        for (int i = 0; i < size; i = CacheUtils.indexEntry(i, POSTS_PER_PAGE, map, posts.get(i).key, i, 1)) {
        }
        postsIndex.set(map);
    }

    public final void rebuildIndexFrom(int startPage) {
        // Edits the current map in place from the first item of startPage (page 2 starts at item
        // 60); entries for earlier items are kept.
        ConcurrentHashMap<String, Integer> map = postsIndex.get();
        int size = posts.size();

        for (int i = startPage * POSTS_PER_PAGE; i < size; i = CacheUtils.indexEntry(i, POSTS_PER_PAGE, map, posts.get(i).key, i, 1)) {
        }
    }

    /**
     * Cleared before pooling so the next acquire starts empty; if the pool throws on release, the
     * list is simply dropped.
     */
    public final void releaseList(ArrayList<CachedPost> list) {
        list.clear();
        try {
            listPool.release(list);
        } catch (Exception ignored) {
        }
    }

    /**
     * Queues a preference write and keeps one flush scheduled for the pending burst. source is
     * used only when the queue refuses the entry and the value is written directly.
     */
    public final void scheduleWrite(String key, String value, String source) {
        KeyValue blob = new KeyValue(key, value);
        if (!pendingWrites.offer(blob)) {
            // Queue refused the entry: write it directly
            if (!executor.isShutdown()) {
                executor.execute(new PutPrefTask(this, key, value, source, 0));
            }
            return;
        }

        int count = writeCount.incrementAndGet();
        long now = System.currentTimeMillis();
        // The first write of a burst starts the clock used for the 600 ms check.
        if (count == 1) {
            firstWriteTime = now;
        }
        long delay;

        // Debounce the flush; the delay shrinks as more writes pile up
        if (writesPaused.get() || count >= 5) {
            delay = 0;
        } else if (count >= 3) {
            delay = 100;
        } else if (count > 1 && now - firstWriteTime > 600) {
            delay = 0;
        } else {
            // For example, the first write waits 400 ms. The second waits 200 ms, or 0 if it comes
            // over 600 ms after the first. The third and fourth wait 100 ms, and the fifth onward,
            // or any write while paused, waits 0.
            delay = (count == 2) ? 200 : 400;
        }

        if (!scheduler.isShutdown()) {
            ScheduledFuture<?> future = scheduler.schedule(
                    new CacheMaintenanceTask(this, 4),
                    delay,
                    TimeUnit.MILLISECONDS
            );
            // Only the newest flush stays scheduled; the earlier one is cancelled without
            // interrupting it if it has already started.
            Future<?> oldFuture = scheduledWrite.getAndSet(future);
            if (oldFuture != null) {
                oldFuture.cancel(false);
            }
        }
    }
}

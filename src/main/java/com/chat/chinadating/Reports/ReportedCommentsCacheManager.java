/*
 * Caches reported comments and their reporting users for one owner across four layers: LruCaches
 * in memory, a native library, a DiskCache file and SharedPreferences. Reads fall through in that
 * order, and a hit on a slower layer is copied into the faster ones. Firestore snapshots enter
 * through processSnapshots, which parses each one with parseSnapshot, stores it in every layer and
 * queues a preference save through scheduleSave, then passes the batch to insertSorted to keep the
 * comments list newest first. The comments list, its id-to-page index and commentIds are shared
 * state: insertSorted changes them under writeLock and getPage reads them under readLock.
 * Preference saves are batched in queue and flushed by a CacheTask2 on scheduler, where each newer
 * schedule cancels the one still waiting.
 */
package com.chat.chinadating.Reports;

import app.listeners.CommentReport;
import app.listeners.PageCursor;

import androidx.collection.LruCache;

import keys.KeyUtils;

import pool.ObjectPool;

import queue.PendingQueue;

import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import storage.UserData;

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

final class ReportedCommentsCacheManager {

    /**
     * Number of items getPage returns per call; the index and mergeSorted instead group positions
     * in pages of 30.
     */
    private static final int COMMENT_PAGE_SIZE = 15;
    private static final String COMMENTS_REPORTS = "reports";

    public static final CachedItemComparator DATE_COMPARATOR;

    static {
	// A failed library load is swallowed; the first native call then throws UnsatisfiedLinkError,
	// which the callers catch and answer by clearing nativeEnabled.
	try {
	    System.loadLibrary("comments-native");
	} catch (Throwable ignored) {
	}
	DATE_COMPARATOR = new CachedItemComparator(1);
    }

    public final String ownerId;
    public final WeakReference<Context> contextRef;
    public final FirebaseFirestore firestore;
    public final SharedPreferences commentPrefs;
    public final SharedPreferences userPrefs;
    public final ExecutorService writer;
    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;
    /**
     * Holds a ConcurrentHashMap from comment id to its 30-item page; rebuildIndex swaps in a whole
     * new map while reindexFrom edits the current one in place.
     */
    public final AtomicReference index = new AtomicReference(new ConcurrentHashMap<>(1000, 0.75f, 4));
    /**
     * Every id ever accepted or loaded; insertSorted relies on add returning false to drop
     * duplicates, both within one batch and across batches.
     */
    public final Set commentIds = CacheUtils.newConcurrentSet(0.75f, 1000, 4);
    public final AtomicInteger totalCount = new AtomicInteger(0);
    public final AtomicBoolean exhausted = new AtomicBoolean(false);
    public final ConcurrentHashMap pendingTasks = new ConcurrentHashMap<>();
    public final CountDownLatch ready = new CountDownLatch(1);
    /**
     * When set, parseSnapshot still fills memory, native and disk but skips preference saves, and
     * scheduleSave flushes with no delay.
     */
    public final AtomicBoolean suppressWrites = new AtomicBoolean(false);
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new WriteSchedulerThreadFactory(1));
    /**
     * The most recently scheduled flush, kept so the next scheduleSave can cancel it.
     */
    public final AtomicReference pendingFlush = new AtomicReference<>();
    public final ObjectPool streamPool = new ObjectPool(8);
    public final ObjectPool listPool = new ObjectPool(4);
    public final PendingQueue queue = new PendingQueue();
    public final HashMap restored = new HashMap<>();
    /**
     * Writes queued since the last drain; drainQueue resets it and scheduleSave uses it to pick
     * the flush delay.
     */
    public final AtomicInteger burstCount = new AtomicInteger(0);
    /**
     * Ids loaded from the deleted_ids preference set; loadAll skips them and prunes those no
     * longer stored anywhere.
     */
    public final Set deletedIds = CacheUtils.newConcurrentSet(0.75f, 16, 2);
    public final LruCache commentCache;
    public final LruCache userCache;
    /**
     * Starts true and is only ever cleared, after a native call fails with a link or security
     * error, so later calls skip the native layer.
     */
    public volatile boolean nativeEnabled;
    /**
     * Kept newest first; volatile because insertSorted may replace the whole list after a merge.
     */
    public volatile ArrayList<CachedReport> comments;
    public volatile Timestamp latestDate;
    public volatile PageCursor pageCursor;
    public volatile long burstStart = 0L;
    public DiskCache diskCache;

    public ReportedCommentsCacheManager(Context context, FirebaseFirestore firestore, String ownerId) {
	// One lock pair guards comments: insertSorted holds the write lock and getPage the read lock.
	ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	this.readLock = lock.readLock();
	this.writeLock = lock.writeLock();
	this.ownerId = ownerId;
	this.contextRef = new WeakReference<>(context);
	this.firestore = firestore;
	this.commentCache = new LruCache(512);
	this.userCache = new LruCache(256);
	this.comments = new ArrayList<>(512);
	this.commentPrefs = CacheUtils.getPrefs("comment_reports_cache_", ownerId, context, Context.MODE_PRIVATE);
	this.userPrefs = CacheUtils.getPrefs("user_cache_comments_", ownerId, context, Context.MODE_PRIVATE);
	this.writer = Executors.newFixedThreadPool(2);
	this.nativeEnabled = true;

	// Falls back to the plain cache directory when the subdirectory can't be made; any failure
	// leaves diskCache null, and every disk read and write checks for null and skips that layer.
	try {
	    File d = new File(context.getCacheDir(), "comments_mmap");
	    if (!d.exists() && !d.mkdirs()) {
		d = context.getCacheDir();
	    }
	    this.diskCache = new DiskCache(new File(d, "comments_" + ownerId + ".bin").getPath());
	} catch (Exception ex) {
	    this.diskCache = null;
	}

	// Pre-fills the pools with eight 2048-byte streams and four lists sized for two pages,
	// matching the pool capacities.
	try {
	    for (int i = 0; i < 8; i++) {
		streamPool.release(new ByteArrayOutputStream(2048));
	    }
	    for (int i = 0; i < 4; i++) {
		listPool.release(new ArrayList<>(COMMENT_PAGE_SIZE * 2));
	    }
	} catch (Exception ignored) {
	}

	try {
	    // Restores the ids marked deleted so loadAll won't bring them back.
	    deletedIds.addAll(commentPrefs.getStringSet("deleted_ids", Collections.emptySet()));
	} catch (Exception ignored) {
	}

	// Submitted last, after every field above is set, since the task is given this.
	writer.submit(new CacheTask2(this, 1));
    }

    private native byte[] getCommentNative(String userId, String commentId);

    private native String[] getAllCachedCommentIds(String userId);

    private native void cacheCommentNative(String userId, String commentId, byte[] data);

    private native void cacheUserDataNative(String userId, String authorId, byte[] data);

    private native byte[] getUserDataNative(String userId, String authorId);

    public final void drainQueue() {
	// Emptied first so it holds only this drain; a later pair with the same key overwrites an
	// earlier one.
	restored.clear();
	KeyValue item;
	while ((item = (KeyValue) queue.poll()) != null) {
	    restored.put(item.key, item.value);
	}
	// Starts a new burst, so the next scheduleSave picks its delay from a count of one.
	burstCount.set(0);
	// Work goes to com.bumptech.glide.d_2.z only when the queue actually held items.
	if (!restored.isEmpty()) {
	    com.bumptech.glide.d_2.z(new CacheTask2(this, 0));
	}
    }

    public final void cancelTask(int taskId) {
	// Removing before completing means a second call with the same id finds nothing and does
	// nothing; an unknown id is likewise ignored.
	CompletableSubject task = (CompletableSubject) pendingTasks.remove(taskId);
	if (task != null) {
	    task.onComplete();
	}
    }

    // Merges two newest-first lists into out; returns the lowest 30-item page that received an incoming item.
    public static int mergeSorted(ArrayList<CachedReport> existing, int existingCount, ArrayList<CachedReport> incoming, int incomingCount, ArrayList<CachedReport> out) {
	// Trace: existing dates [10, 8, 5] and incoming [9]: 10 goes first, then 9 beats 8 at out
	// index 1, which is page 1 / 30 = 0, so 0 is returned; with no incoming items the result is
	// also 0.
	int i = 0;
	int j = 0;
	int minPage = Integer.MAX_VALUE;
	while (i < existingCount && j < incomingCount) {
	    CachedReport left = existing.get(i);
	    CachedReport right = incoming.get(j);
	    // Ties go to the existing item, so equal dates keep existing entries ahead; an existing
	    // item with no date yields to any incoming one, and an incoming item with no date lets
	    // every dated existing item go first.
	    if (left != null && left.date != null && (right.date == null || left.date.compareTo(right.date) >= 0)) {
		out.add(left);
		i++;
		continue;
	    }
	    // Once 0 is reached no lower page exists, so the minimum is no longer recomputed.
	    if (minPage > 0) {
		minPage = Math.min(minPage, out.size() / 30);
	    }
	    out.add(right);
	    j++;
	}
	for (; i < existingCount; i++) {
	    out.add(existing.get(i));
	}
	for (; j < incomingCount; j++) {
	    if (minPage > 0) {
		minPage = Math.min(minPage, out.size() / 30);
	    }
	    out.add(incoming.get(j));
	}
	return minPage != Integer.MAX_VALUE ? minPage : 0;
    }

    public final void insertSorted(ArrayList<CachedReport> items) {
	if (items.isEmpty()) {
	    return;
	}

	// Borrows a pooled list; the pool may be empty, so a fresh one is made then.
	ArrayList<CachedReport> filtered = (ArrayList<CachedReport>) listPool.acquire();
	if (filtered == null) {
	    filtered = new ArrayList<>(COMMENT_PAGE_SIZE * 2);
	}
	filtered.clear();
	for (CachedReport item : items) {
	    // Null items, items without an id and ids already added, in this batch or an earlier one,
	    // are dropped; the add also claims the id for later calls.
	    if (item != null && !TextUtils.isEmpty(item.id) && commentIds.add(item.id)) {
		filtered.add(item);
	    }
	}
	if (filtered.isEmpty()) {
	    recycle(filtered);
	    return;
	}

	int count = filtered.size();
	if (count > 1) {
	    // The branches below assume filtered is ordered the same way as comments, newest first.
	    Collections.sort(filtered, DATE_COMPARATOR);
	}

	writeLock.lock();
	try {
	    int currentSize = comments.size();

	    // comments are kept newest first: new items are appended, prepended or merged in
	    if (count == 1) {
		// Binary search for the first position whose item is older than the new one or has no
		// date; e.g. dates [10, 8, 5] and a new 8 give lo = 2, placing it after the existing 8.
		CachedReport item = filtered.get(0);
		int lo = 0;
		int hi = comments.size();
		while (lo < hi) {
		    int mid = (lo + hi) >>> 1;
		    CachedReport existing = comments.get(mid);
		    if (existing != null && existing.date != null && (item.date == null || existing.date.compareTo(item.date) >= 0)) {
			lo = mid + 1;
		    } else {
			hi = mid;
		    }
		}
		comments.add(lo, filtered.get(0));
		totalCount.set(comments.size());
		// Positions before lo keep their page, so only pages from lo / 30 onward are indexed
		// again.
		reindexFrom(lo / 30);
	    } else if (currentSize == 0) {
		comments.addAll(filtered);
		totalCount.set(comments.size());
		reindexFrom(currentSize / 30);
	    } else {
		CachedReport firstNew = filtered.get(0);
		CachedReport lastExisting = comments.get(currentSize - 1);

		// The whole batch is no newer than the current tail: it is appended, and only pages from
		// the old tail's page onward change.
		if (firstNew.date == null || (lastExisting.date != null && firstNew.date.compareTo(lastExisting.date) <= 0)) {
		    comments.addAll(filtered);
		    totalCount.set(comments.size());
		    reindexFrom(currentSize / 30);
		} else {
		    CachedReport lastNew = filtered.get(filtered.size() - 1);
		    CachedReport firstExisting = comments.get(0);

		    // The whole batch is newer than the head: it is prepended, which shifts every
		    // position, so the index is rebuilt.
		    if (firstExisting.date == null || (lastNew.date != null && lastNew.date.compareTo(firstExisting.date) > 0)) {
			comments.addAll(0, filtered);
			totalCount.set(comments.size());
			rebuildIndex();
		    } else {
			// Dates overlap: both lists are merged into a new list that replaces comments, and
			// indexing restarts from the first page that received a new item.
			ArrayList<CachedReport> merged = new ArrayList<>(currentSize + count);
			int minChanged = mergeSorted(comments, currentSize, filtered, count, merged);
			comments = merged;
			totalCount.set(comments.size());
			if (minChanged == 0) {
			    rebuildIndex();
			} else {
			    reindexFrom(minChanged);
			}
		    }
		}
	    }
	} finally {
	    writeLock.unlock();
	}

	// Returned to the pool only after the lock is released, once its items are already copied into
	// comments.
	recycle(filtered);
    }

    public final PageResult getPage(int offset) {
	readLock.lock();
	try {
	    // An offset past the end yields an empty page; e.g. size 20 and offset 15 give items 15 to
	    // 19, with hasMore true only if the remote side isn't exhausted.
	    int size = comments.size();
	    int start = Math.min(offset, size);
	    int end = Math.min(start + COMMENT_PAGE_SIZE, size);
	    ArrayList<CommentReport> page = new ArrayList(end - start);

	    for (int i = start; i < end; i++) {
		CachedReport item = comments.get(i);
		// Null slots are skipped, so a page can hold fewer than 15 items while hasMore is still
		// true.
		if (item != null) {
		    page.add(new CommentReport(item.id, item.comment, item.date));
		}
	    }

	    boolean hasLocalMore = end < size;
	    boolean hasRemote = !exhausted.get();
	    boolean hasMore = hasLocalMore || hasRemote;
	    Math.max(totalCount.get(), size);

	    return new PageResult(page, hasMore);
	} finally {
	    readLock.unlock();
	}
    }

    public final CachedReport getComment(String commentId) {
	// Null or empty ids return null without touching any layer.
	if (TextUtils.isEmpty(commentId)) {
	    return null;
	}

	CachedReport memory = (CachedReport) commentCache.get(commentId);
	if (memory != null) {
	    return memory;
	}

	CachedReport cached = null;

	// Layers are tried fastest first; a hit on a slower layer is written back to every faster one
	// so the next lookup stops earlier.
	if (nativeEnabled) {
	    try {
		byte[] data = getCommentNative(ownerId, commentId);
		if (data != null && data.length > 0) {
		    CachedReport native_ = CachedReport.fromBytes(commentId, data, this);
		    if (CachedReport.isValid(native_)) {
			cached = native_;
		    }
		}
	    } catch (UnsatisfiedLinkError | SecurityException ex) {
		// A link or security error turns off the native layer for this manager for good; other
		// errors only skip it for this call.
		nativeEnabled = false;
	    } catch (Exception ignored) {
	    }
	}

	if (cached != null) {
	    commentCache.put(commentId, cached);
	    commentIds.add(commentId);
	    return cached;
	}

	if (diskCache != null) {
	    try {
		byte[] data = diskCache.read("com_" + commentId);
		if (data != null && data.length > 0) {
		    CachedReport disk = CachedReport.fromBytes(commentId, data, this);
		    if (CachedReport.isValid(disk)) {
			cached = disk;
		    }
		}
	    } catch (Exception ignored) {
	    }
	}

	if (cached != null) {
	    commentCache.put(commentId, cached);
	    commentIds.add(commentId);
	    saveCommentNative(commentId, cached);
	    return cached;
	}

	try {
	    String encoded = commentPrefs.getString("com_" + commentId, null);
	    if (encoded != null) {
		// Preference values are Base64 text of the same bytes the disk and native layers store.
		CachedReport pref = CachedReport.fromBytes(commentId, Base64.decode(encoded, Base64.DEFAULT), this);
		if (CachedReport.isValid(pref)) {
		    cached = pref;
		}
	    }
	} catch (Exception ignored) {
	}

	if (cached != null) {
	    commentCache.put(commentId, cached);
	    commentIds.add(commentId);
	    saveCommentNative(commentId, cached);
	    saveCommentToDisk(commentId, cached);
	}

	// Null when no layer holds a valid record.
	return cached;
    }

    public final ArrayList loadAll() {
	Map commentEntries = commentPrefs.getAll();
	Map userEntries = userPrefs.getAll();

	HashMap<String, CachedReport> restoredMap = new HashMap<>(Math.max(commentEntries.size(), 32) * 2);
	HashSet<String> nativeIdSet = new HashSet<>();

	// Warms userCache from user_ entries first, leaving any author already cached in memory
	// untouched.
	for (Object o : userEntries.entrySet()) {
	    Map.Entry<String, ?> entry = (Map.Entry<String, ?>) o;
	    String key = (String) entry.getKey();
	    if (!key.startsWith("user_")) {
		continue;
	    }
	    // Strips the five-character user_ prefix to get the author id.
	    String authorId = key.substring(5);
	    UserData existing = (UserData) userCache.get(authorId);
	    if (existing != null) {
		continue;
	    }
	    try {
		Object value = entry.getValue();
		if (value instanceof String) {
		    UserData ud = UserData.fromBytes(Base64.decode((String) value, Base64.DEFAULT));
		    if (UserData.isValid(ud)) {
			userCache.put(authorId, ud);
		    }
		}
	    } catch (Exception ignored) {
	    }
	}

	// Native ids go through getComment, which also checks memory, disk and preferences and writes
	// back to the faster layers.
	if (nativeEnabled) {
	    try {
		String[] nativeIds = getAllCachedCommentIds(ownerId);
		if (nativeIds != null) {
		    // Every native id is remembered, deleted or not, so the pruning step below knows it is
		    // still stored.
		    for (String id : nativeIds) {
			nativeIdSet.add(id);
			if (!deletedIds.contains(id)) {
			    CachedReport cr = getComment(id);
			    if (cr != null) {
				restoredMap.put(id, cr);
			    }
			}
		    }
		}
	    } catch (UnsatisfiedLinkError ex) {
		nativeEnabled = false;
	    } catch (Exception ignored) {
	    }
	}

	for (Object o : commentEntries.entrySet()) {
	    Map.Entry<String, ?> entry = (Map.Entry<String, ?>) o;
	    String key = (String) entry.getKey();
	    if (!key.startsWith("com_")) {
		continue;
	    }
	    // Strips the four-character com_ prefix; ids already restored from the native layer or
	    // marked deleted are skipped.
	    String id = key.substring(4);
	    if (restoredMap.containsKey(id)) {
		continue;
	    }
	    if (deletedIds.contains(id)) {
		continue;
	    }
	    try {
		Object value = entry.getValue();
		if (value instanceof String) {
		    CachedReport cr = CachedReport.fromBytes(id, Base64.decode((String) value, Base64.DEFAULT), this);
		    if (CachedReport.isValid(cr)) {
			restoredMap.put(id, cr);
			commentCache.put(id, cr);
			commentIds.add(id);
			saveCommentNative(id, cr);
			saveCommentToDisk(id, cr);
		    }
		}
	    } catch (Exception ignored) {
	    }
	}

	// Drops deleted ids stored neither in preferences nor natively, and rewrites deleted_ids only
	// when one was removed; with the native layer off, nativeIdSet is empty and only the
	// preference check keeps an id.
	if (!deletedIds.isEmpty()) {
	    boolean dirty = false;
	    Iterator it = deletedIds.iterator();
	    while (it.hasNext()) {
		Object o = it.next();
		if (!commentEntries.containsKey("com_" + o) && !nativeIdSet.contains(o)) {
		    it.remove();
		    dirty = true;
		}
	    }
	    if (dirty) {
		commentPrefs.edit().putStringSet("deleted_ids", new HashSet<>(deletedIds)).apply();
	    }
	}

	// Returned in HashMap order, not sorted by date.
	return new ArrayList(restoredMap.values());
    }

    public final String getUserName(String userId) {
	if (TextUtils.isEmpty(userId)) {
	    return null;
	}

	// Same fastest-first lookup and write-back to faster layers as getComment; only the name is
	// returned, and null means no layer has a valid record.
	UserData cached = (UserData) userCache.get(userId);
	if (cached != null) {
	    return cached.name;
	}

	UserData fetched = null;

	if (nativeEnabled) {
	    try {
		byte[] data = getUserDataNative(ownerId, userId);
		if (data != null && data.length > 0) {
		    UserData native_ = UserData.fromBytes(data);
		    if (UserData.isValid(native_)) {
			fetched = native_;
		    }
		}
	    } catch (UnsatisfiedLinkError | SecurityException ex) {
		nativeEnabled = false;
	    } catch (Exception ignored) {
	    }
	}

	if (fetched != null) {
	    userCache.put(userId, fetched);
	    return fetched.name;
	}

	if (diskCache != null) {
	    try {
		byte[] data = diskCache.read("user_" + userId);
		if (data != null && data.length > 0) {
		    UserData disk = UserData.fromBytes(data);
		    if (UserData.isValid(disk)) {
			fetched = disk;
		    }
		}
	    } catch (Exception ignored) {
	    }
	}

	if (fetched != null) {
	    userCache.put(userId, fetched);
	    saveUserNative(userId, fetched);
	    return fetched.name;
	}

	try {
	    String encoded = userPrefs.getString("user_" + userId, null);
	    if (encoded != null) {
		UserData pref = UserData.fromBytes(Base64.decode(encoded, Base64.DEFAULT));
		if (UserData.isValid(pref)) {
		    fetched = pref;
		}
	    }
	} catch (Exception ignored) {
	}

	if (fetched != null) {
	    userCache.put(userId, fetched);
	    saveUserNative(userId, fetched);
	    saveUserToDisk(userId, fetched);
	    return fetched.name;
	}

	return null;
    }

    public final Query buildQuery(Integer limit, Timestamp afterDate, Object lastDoc) {
	// Reads reports/comment/reports, newest first by report_date.
	Query query = firestore
		.collection(COMMENTS_REPORTS)
		.document("comment")
		.collection(COMMENTS_REPORTS)
		.orderBy("report_date", Query.Direction.DESCENDING);
	if (afterDate != null) {
	    // Keeps only documents strictly newer than afterDate.
	    query = query.whereGreaterThan("report_date", afterDate);
	}
	if (lastDoc != null) {
	    // Cursor paging: continues after lastDoc in the same descending order.
	    query = query.startAfter(lastDoc);
	}
	// A null limit leaves the query unbounded.
	if (limit != null) {
	    query = query.limit(limit);
	}
	return query;
    }

    public final CachedReport parseSnapshot(DocumentSnapshot snapshot) {
	String id = snapshot.getId();
	ReportedCommentClass report = snapshot.toObject(ReportedCommentClass.class);
	Timestamp date = snapshot.getTimestamp("report_date");
	// Documents that don't map to ReportedCommentClass or lack report_date produce null and are
	// skipped by processSnapshots.
	if (report == null || date == null) {
	    return null;
	}

	String userId = snapshot.getString("report_user");
	String userName = snapshot.getString("user_name");
	String userThumb = snapshot.getString("user_thumb");
	boolean hasUser = !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName);
	AtomicBoolean suppress = suppressWrites;

	if (hasUser) {
	    // Thumbnails of ten characters or fewer are treated as absent.
	    if (TextUtils.isEmpty(userThumb) || userThumb.length() <= 10) {
		userThumb = null;
	    }
	    LruCache cache = userCache;
	    UserData existing = (UserData) cache.get(userId);
	    // The user record is rewritten in every layer only when none is cached or matches reports
	    // a difference, so repeat reports by one user don't rewrite it.
	    if (existing == null || !existing.matches(userName, userThumb)) {
		UserData freshUser = new UserData(userName, userThumb);
		cache.put(userId, freshUser);
		saveUserNative(userId, freshUser);
		saveUserToDisk(userId, freshUser);
		if (!suppress.get() && UserData.isValid(freshUser)) {
		    scheduleSave(KeyUtils.concat("user_", userId),
			    Base64.encodeToString(freshUser.toBytes(), Base64.DEFAULT), "user");
		}
	    }
	}

	// Each parsed comment is written to memory, native and disk at once; only the preference copy
	// goes through the batched scheduleSave.
	CachedReport cached = new CachedReport(id, report, date, this);
	commentCache.put(id, cached);
	saveCommentNative(id, cached);
	saveCommentToDisk(id, cached);

	if (!suppress.get()) {
	    scheduleSave(KeyUtils.concat("com_", id),
		    Base64.encodeToString(cached.data, Base64.DEFAULT), "report");
	}

	return cached;
    }

    public final ArrayList processSnapshots(List raw) {
	// page keeps snapshot order for the caller, while newItems goes through insertSorted to be
	// placed by date.
	ArrayList page = new ArrayList(raw.size());
	ArrayList<CachedReport> newItems = (ArrayList) listPool.acquire();
	if (newItems == null) {
	    newItems = new ArrayList<>(COMMENT_PAGE_SIZE * 2);
	}
	newItems.clear();

	try {
	    for (Object o : raw) {
		DocumentSnapshot doc = (DocumentSnapshot) o;
		CachedReport cached = parseSnapshot(doc);
		if (cached == null) {
		    continue;
		}
		page.add(new CommentReport(cached.id, cached.comment, cached.date));
		newItems.add(cached);
	    }

	    if (!newItems.isEmpty()) {
		// latestDate is replaced by this batch's newest date, without comparing it to the value
		// left by earlier batches.
		Timestamp maxDate = null;
		int size = newItems.size();
		for (int i = 0; i < size; i++) {
		    Timestamp d = newItems.get(i).date;
		    if (d != null && (maxDate == null || d.compareTo(maxDate) > 0)) {
			maxDate = d;
		    }
		}
		if (maxDate != null) {
		    latestDate = maxDate;
		}
		insertSorted(newItems);
	    }
	} finally {
	    // insertSorted copies references out of newItems, so the pooled list can be cleared and
	    // returned here.
	    recycle(newItems);
	}

	return page;
    }

    public final void recycle(ArrayList list) {
	// Cleared before release so a pooled list never carries old items; if the pool refuses it, the
	// list is just dropped.
	list.clear();
	try {
	    listPool.release(list);
	} catch (Exception ignored) {
	}
    }

    public final void scheduleSave(String key, String json, String source) {
	// When the queue rejects the pair it is written at once by a SaveReportTask on the writer
	// pool, or skipped if that pool is shut down.
	if (!queue.offer(new KeyValue(key, json))) {
	    if (!writer.isShutdown()) {
		writer.execute(new SaveReportTask(this, key, json, source, 0));
	    }
	    return;
	}

	int count = burstCount.incrementAndGet();
	long now = System.currentTimeMillis();
	if (count == 1) {
	    burstStart = now;
	}

	// flush delay depends on how many writes are queued in the current burst
	long delay;
	// Trace: the first write waits 400 ms; a second within 600 ms of the first waits 200 ms, or 0
	// if later; the third and fourth wait 100 ms; the fifth onward, or any write while
	// suppressWrites is set, flushes at once.
	if (suppressWrites.get() || count >= 5) {
	    delay = 0L;
	} else if (count >= 3) {
	    delay = 100L;
	} else if (count <= 1 || now - burstStart <= 600L) {
	    delay = count == 2 ? 200L : 400L;
	} else {
	    delay = 0L;
	}

	if (!scheduler.isShutdown()) {
	    ScheduledFuture<?> newFlush = scheduler.schedule(new CacheTask2(this, 2), delay, TimeUnit.MILLISECONDS);
	    // Each new flush cancels the previous one, without interrupting it if it is already
	    // running, so at most the newest scheduled flush is still waiting.
	    ScheduledFuture<?> prev = (ScheduledFuture<?>) pendingFlush.getAndSet(newFlush);
	    if (prev != null) {
		prev.cancel(false);
	    }
	}
    }

    /**
     * The disk and native saves swallow failures: a record that can't be stored in one layer is
     * simply absent there, and lookups fall through to the next layer.
     */
    public final void saveCommentToDisk(String commentId, CachedReport cached) {
	if (diskCache == null) {
	    return;
	}
	try {
	    diskCache.write("com_" + commentId, cached.data);
	} catch (Exception ignored) {
	}
    }

    public final void saveCommentNative(String commentId, CachedReport cached) {
	// Invalid records are never stored natively; a link or security error disables the native
	// layer as in getComment.
	if (!nativeEnabled || !CachedReport.isValid(cached)) {
	    return;
	}
	try {
	    cacheCommentNative(ownerId, commentId, cached.data);
	} catch (UnsatisfiedLinkError | SecurityException ex) {
	    nativeEnabled = false;
	} catch (Exception ignored) {
	}
    }

    public final void saveUserToDisk(String authorId, UserData ud) {
	if (diskCache == null || !UserData.isValid(ud)) {
	    return;
	}
	try {
	    diskCache.write("user_" + authorId, ud.toBytes());
	} catch (Exception ignored) {
	}
    }

    public final void saveUserNative(String authorId, UserData ud) {
	if (!nativeEnabled || !UserData.isValid(ud)) {
	    return;
	}
	try {
	    cacheUserDataNative(ownerId, authorId, ud.toBytes());
	} catch (UnsatisfiedLinkError | SecurityException ex) {
	    nativeEnabled = false;
	} catch (Exception ignored) {
	}
    }

    // index maps comment ids to their 30-item page; reindexStep returns the next position
    public final void rebuildIndex() {
	// Builds a fresh map and publishes it with one set, so readers of index see either the old map
	// or the complete new one.
	int size = comments.size();
	ConcurrentHashMap newIndex = new ConcurrentHashMap<>(KeyUtils.scaledCapacity(size, 4, 3, 2), 0.75f, 4);
	// The loop advances by whatever position CacheUtils.indexEntry returns.
	for (int i = 0; i < size; ) {
	    CachedReport item = comments.get(i);
	    i = CacheUtils.indexEntry(i, 30, newIndex, item.id, i, 1);
	}
	index.set(newIndex);
    }

    public final void reindexFrom(int startPage) {
	// Updates the current map in place from the first position of startPage; entries for earlier
	// positions are left as they are.
	ConcurrentHashMap current = (ConcurrentHashMap) index.get();
	int size = comments.size();
	int start = startPage * 30;
	for (int i = start; i < size; ) {
	    CachedReport item = comments.get(i);
	    i = CacheUtils.indexEntry(i, 30, current, item.id, i, 1);
	}
    }

}

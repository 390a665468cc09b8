/*
 * Caches one user's report records from Firestore in a date-ordered in-memory list and in four
 * lookup tiers: LRU maps, a native-library store, a disk file and SharedPreferences. Lookups try
 * the tiers from fastest to slowest and copy a hit back into the faster ones. Fetched documents go
 * through processSnapshots, which calls parseSnapshot to write each record to every tier and queue
 * a preference write, then insertSorted to merge the batch into `reports` under the write lock,
 * while getPage reads slices under the read lock. Queued preference writes are flushed by a
 * debounced task on `scheduler`, and `deletedIds` is persisted and pruned by loadAll.
 */
package com.chat.chinadating.Reports;

import app.listeners.ReportedUserHolder;

import androidx.collection.LruCache;
import queue.PendingQueue;
import pool.ObjectPool;
import util.CacheUtils;
import paging.PageResult;
import app.chat.DiskCache;
import storage.KeyValue;
import storage.UserData;
import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.subjects.CompletableSubject;
import keys.KeyUtils;
import app.listeners.PageCursor;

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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class ReportedUserCacheManager {

    static {
        // If the library cannot be loaded the error is swallowed; the first native call then
        // throws UnsatisfiedLinkError, which callers catch to clear nativeAvailable.
        try {
            System.loadLibrary("reports-native");
        } catch (Throwable ignored) {}
    }

    /**
     * Guards `reports`: insertSorted takes the write lock, getPage the read lock.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    public final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    /**
     * Keys already placed in `reports`; insertSorted uses the boolean from add() to drop
     * duplicates. loadReport and loadAll also add ids here, so insertSorted later skips a record
     * first seen through them.
     */
    public final Set<String> seenIds = CacheUtils.newConcurrentSet(0.75f, 1_000, 4);
    public final AtomicInteger cacheCount = new AtomicInteger(0);

    /**
     * While false, getPage reports more pages even when the list end is reached.
     */
    public final AtomicBoolean exhausted = new AtomicBoolean(false);
    /**
     * Keyed by type; cancelPending removes an entry before completing it, so each registration
     * completes at most once.
     */
    public final ConcurrentHashMap<Integer, CompletableSubject> pendingCancelables = new ConcurrentHashMap<>();
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * When set, parseSnapshot queues no preference writes and scheduleWrite flushes with zero
     * delay.
     */
    public final AtomicBoolean suppressWrites = new AtomicBoolean(false);

    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            new WriteSchedulerThreadFactory(2)
    );
    /**
     * Holds the most recently scheduled flush so the next scheduleWrite can cancel it.
     */
    public final AtomicReference<ScheduledFuture<?>> scheduledFlush = new AtomicReference<>();

    /**
     * Both pools are pre-filled in the constructor; lists borrowed from listPool go back through
     * recycleList.
     */
    public final ObjectPool<ByteArrayOutputStream> bufferPool = new ObjectPool<>(8);
    public final ObjectPool<ArrayList<SerializedReport>> listPool = new ObjectPool<>(4);

    public final PendingQueue writeQueue = new PendingQueue();
    /**
     * Filled only by drainWriteQueue; for a key queued more than once the last value wins.
     */
    public final HashMap<String, String> pendingWriteMap = new HashMap<>();
    /**
     * Counts queued writes in the current burst; scheduleWrite derives its delay from it and
     * drainWriteQueue resets it to 0.
     */
    public final AtomicInteger writeCounter = new AtomicInteger(0);
    public volatile long burstStartMillis = 0;

    /**
     * insertSorted sorts each batch with this and then treats index 0 of `reports` as the newest
     * entry.
     */
    public static final CachedItemComparator DATE_COMPARATOR = new CachedItemComparator(2);

    private static final int CACHE_LIMIT = 512;
    private static final int USER_CACHE_LIMIT = 256;
    private static final int MMAP_DIR = 1;
    private static final int PAGE_SIZE = 15;

    /**
     * Loaded from the PREF_DELETED preference at construction; loadAll skips these ids and prunes
     * the ones no longer stored.
     */
    public final Set<String> deletedIds = CacheUtils.newConcurrentSet(0.75f, 16, 2);

    /**
     * Set by processSnapshots to the newest date in each parsed batch.
     */
    public volatile Timestamp latestReportDate;
    public volatile PageCursor pendingTask;

    /**
     * Volatile because insertSorted may swap in a new list; read it under readLock.
     */
    public volatile ArrayList<SerializedReport> reports;

    public final String userId;
    public final WeakReference<Context> contextRef;
    public final FirebaseFirestore firestore;
    public final LruCache<String, SerializedReport> reportCache;
    public final LruCache<String, UserData> userCache;
    public final SharedPreferences reportPrefs;
    public final SharedPreferences userPrefs;
    public final DiskCache mmapStore;
    public final java.util.concurrent.ExecutorService executor;

    private static final String REPORT_PREFIX = "rep_";
    private static final String USER_PREFIX = "user_";
    private static final String PREF_DELETED = "deleted_ids";

    public volatile boolean nativeAvailable = true;

    private native byte[] getReportNative(String uid, String rid);

    private native void cacheReportNative(String uid, String rid, byte[] data);

    private native byte[] getUserDataNative(String uid, String rid);

    private native void cacheUserDataNative(String uid, String rid, byte[] data);

    private native String[] getAllCachedReportIds(String uid);

    /**
     * Fields are assigned in order, and the background task is submitted last so every field is
     * set before it runs. The Context is held only weakly.
     */
    public ReportedUserCacheManager(Context context, FirebaseFirestore firestore, String userId) {
        this.userId = userId;
        this.contextRef = new WeakReference<>(context);
        this.firestore = firestore;
        this.reportCache = new LruCache<>(CACHE_LIMIT);
        this.userCache = new LruCache<>(USER_CACHE_LIMIT);
        this.reports = new ArrayList<>(CACHE_LIMIT);
        this.reportPrefs = CacheUtils.getPrefs("reports_cache_", userId, context, Context.MODE_PRIVATE);
        this.userPrefs = CacheUtils.getPrefs("user_cache_reports_", userId, context, Context.MODE_PRIVATE);
        this.executor = java.util.concurrent.Executors.newFixedThreadPool(2);

        DiskCache tmpMmap = null;
        try {
            File dir = new File(context.getCacheDir(), "reports_mmap");
            // If the subdirectory cannot be made, the file goes straight into the cache directory.
            if (!dir.exists() && !dir.mkdirs()) dir = context.getCacheDir();
            // If DiskCache construction throws, mmapStore stays null and every disk-file step
            // below becomes a no-op.
            tmpMmap = new DiskCache(new File(dir, "reports_" + userId + ".bin").getPath());
        } catch (Exception ignored) {
        }
        this.mmapStore = tmpMmap;

        try {
            // Pre-fills 8 buffers of 2048 bytes and 4 lists with room for 30 entries (PAGE_SIZE *
            // 2).
            for (int i = 0; i < 8; i++) bufferPool.release(new ByteArrayOutputStream(2048));
            for (int i = 0; i < 4; i++) listPool.release(new ArrayList<>(PAGE_SIZE * 2));
        } catch (Exception ignored) {}

        try {
            Set<String> stored = reportPrefs.getStringSet(PREF_DELETED, Collections.emptySet());
            // The set from getStringSet is copied into deletedIds, not kept or changed.
            deletedIds.addAll(stored);
        } catch (Exception ignored) {}

        executor.submit(new ReportedUserCacheTask(this, MMAP_DIR));
    }

    /**
     * Merges a batch into `reports`, keeping newest first. New keys are sorted, then the batch is
     * prepended, appended or merged. Example: cached dates 9,5,2 and batch 7,3. Oldest batch date
     * 3 is not after 9, so no prepend, and newest batch date 7 is after 2, so no append. The merge
     * takes 9, 7, 5, 3 and then the tail 2.
     */
    public void insertSorted(ArrayList<SerializedReport> batch) {
        if (batch.isEmpty()) return;

        ArrayList<SerializedReport> sorted = listPool.acquire();
        if (sorted == null) sorted = new ArrayList<>(PAGE_SIZE * 2);
        sorted.clear();

        for (SerializedReport report : batch) {
            // Null records and empty keys are dropped. A key repeated within the batch or seen
            // earlier fails seenIds.add and is skipped.
            if (report == null || TextUtils.isEmpty(report.key)) continue;
            if (seenIds.add(report.key)) {
                sorted.add(report);
            }
        }

        // Nothing new: return the scratch list to the pool and leave `reports` untouched.
        if (sorted.isEmpty()) {
            recycleList(sorted);
            return;
        }

        final int bSize = sorted.size();
        if (bSize > 1) Collections.sort(sorted, DATE_COMPARATOR);

        writeLock.lock();
        try {
            // Size before the merge; the two-pointer loop below walks only these entries.
            final int cursor = reports.size();
            if (cursor == 0) {
                reports.addAll(0, sorted);
            } else {
                final SerializedReport batchOldest =
                        sorted.get(sorted.size() - 1);

                // A null newest cached date forces a prepend, while a null oldest batch date rules
                // the prepend out.
                final Timestamp maxDate =
                        reports.get(0).date;

                // Whole batch is newer than the newest cached entry: prepend.
                if (maxDate == null || batchOldest.date != null && batchOldest.date.compareTo(maxDate) > 0) {
                    reports.addAll(0, sorted);
                } else {
                    final SerializedReport listNewest =
                            sorted.get(0);

                    final SerializedReport listOldest =
                            reports.get(reports.size() - 1);

                    // Whole batch is not newer than the oldest cached entry: append; otherwise merge.
                    if (listNewest.date == null || listOldest.date != null && listNewest.date.compareTo(listOldest.date) <= 0) {
                        reports.addAll(sorted);
                    } else {
                        ArrayList<SerializedReport> merged =
                                new ArrayList<>(cursor + bSize);

                        int h = 0, b = 0;

                        while (h < cursor && b < bSize) {
                            SerializedReport ha = reports.get(h);
                            SerializedReport ba = sorted.get(b);
                            // Ties go to the cached entry first. A null cached entry or date
                            // yields to the batch item, and a null-dated batch item yields to any
                            // dated cached entry.
                            if (ha != null && ha.date != null && (ba.date == null || ha.date.compareTo(ba.date) >= 0)) {
                                merged.add(ha);
                                h++;
                            } else {
                                merged.add(ba);
                                b++;
                            }
                        }

                        while (h < cursor) merged.add(reports.get(h++));
                        while (b < bSize) merged.add(sorted.get(b++));

                        // The merged list replaces the field rather than being copied back; the
                        // volatile write publishes it.
                        reports = merged;
                    }
                }
            }
            cacheCount.set(reports.size());
        } finally {
            writeLock.unlock();
        }
        // addAll copied the element references, so clearing and pooling `sorted` here leaves
        // `reports` intact.
        recycleList(sorted);
    }

    /**
     * Orders newest first by report_date. A non-null anchor keeps only documents strictly newer
     * than it, cursor resumes after that position, and limit caps the count; each null argument
     * skips its clause.
     */
    public Query buildQuery(Integer limit,
                            Timestamp anchor,
                            Object cursor) {
        Query q = firestore.collection("reports")
                .document("user")
                .collection("reports")
                .orderBy("report_date", Query.Direction.DESCENDING);
        if (anchor != null) q = q.whereGreaterThan("report_date", anchor);
        if (cursor != null) q = q.startAfter(cursor);
        if (limit != null) q = q.limit(limit);
        return q;
    }

    /**
     * Empties writeQueue into pendingWriteMap and resets writeCounter so the next scheduleWrite
     * starts a new burst. A task is handed off only when something was drained.
     */
    public void drainWriteQueue() {
        pendingWriteMap.clear();
        KeyValue kv;
        while ((kv = writeQueue.poll()) != null) {
            pendingWriteMap.put(kv.key, kv.value);
        }
        writeCounter.set(0);
        if (!pendingWriteMap.isEmpty()) {
            com.bumptech.glide.d_2.z(new ReportedUserCacheTask(this, 0));
        }
    }

    /**
     * Lookup order is LRU, native store, disk file, then Base64 text in preferences. Each hit is
     * copied into every faster tier: a native hit into the LRU; a disk hit also into the native
     * store; a preference hit also into the disk file. Invalid or undecodable data counts as a
     * miss, and null is returned when all four miss.
     */
    public SerializedReport loadReport(String reportId) {
        if (TextUtils.isEmpty(reportId)) return null;

        SerializedReport report = reportCache.get(reportId);
        if (report != null) return report;

        if (nativeAvailable) {
            try {
                final byte[] blob = getReportNative(userId, reportId);
                if (blob != null && blob.length > 0) {
                    SerializedReport r = SerializedReport.deserialize(reportId, blob, this);
                    if (SerializedReport.isValid(r)) report = r;
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                // A linking or security error turns the native tier off for this instance's
                // lifetime; other exceptions only skip this attempt.
                nativeAvailable = false;
            } catch (Exception ignored) {}
        }

        if (report != null) {
            reportCache.put(reportId, report);
            seenIds.add(reportId);
            return report;
        }

        if (mmapStore != null) {
            try {
                final byte[] blob = mmapStore.read(REPORT_PREFIX + reportId);
                if (blob != null && blob.length > 0) {
                    SerializedReport r = SerializedReport.deserialize(reportId, blob, this);
                    if (SerializedReport.isValid(r)) report = r;
                }
            } catch (Exception ignored) {}
        }

        if (report != null) {
            reportCache.put(reportId, report);
            seenIds.add(reportId);
            cacheReport(reportId, report);
            return report;
        }

        try {
            String encoded = reportPrefs.getString(REPORT_PREFIX + reportId, null);
            if (encoded != null) {
                byte[] raw = Base64.decode(encoded, Base64.DEFAULT);
                SerializedReport r = SerializedReport.deserialize(reportId, raw, this);
                if (SerializedReport.isValid(r)) report = r;
            }
        } catch (Exception ignored) {}

        if (report != null) {
            reportCache.put(reportId, report);
            seenIds.add(reportId);
            cacheReport(reportId, report);
            persistReport(reportId, report);
        }

        return report;
    }

    /**
     * Offsets past the end give an empty page. Example: with 20 entries, offset 15 yields entries
     * 15 to 19, and hasMore is true only while `exhausted` is false.
     */
    public PageResult getPage(int offset) {
        readLock.lock();
        try {
            final int total = reports.size();
            final int s =
                    Math.min(offset, total);
            final int e =
                    Math.min(s + PAGE_SIZE, total);

            ArrayList<ReportedUserHolder> data =
                    new ArrayList<>(e - s);
            for (int i = s; i < e; i++) {
                SerializedReport report = reports.get(i);
                // Null entries are skipped, so a page can hold fewer than PAGE_SIZE items.
                if (report != null) {
                    data.add(new ReportedUserHolder(report.key, report.report, report.date));
                }
            }

            final boolean hasMore =
                    e < total || !exhausted.get();

            final int total0 =
                    Math.max(cacheCount.get(), total);

            return new PageResult(data, hasMore);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same four-tier order as loadReport. The parameter shadows the field: native calls pass
     * this.userId as owner and the parameter as the record key. parseSnapshot stores entries under
     * report ids.
     */
    public UserData loadUserData(String userId) {
        if (TextUtils.isEmpty(userId)) return null;

        UserData data = userCache.get(userId);
        if (data != null) return data;

        if (nativeAvailable) {
            try {
                // this.userId is the owning user; the bare name is the parameter.
                final byte[] blob = getUserDataNative(this.userId, userId);
                if (blob != null && blob.length > 0) {
                    UserData d = UserData.fromBytes(blob);
                    if (UserData.isValid(d)) data = d;
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeAvailable = false;
            } catch (Exception ignored) {}
        }

        if (data != null) {
            userCache.put(userId, data);
            return data;
        }

        if (mmapStore != null) {
            try {
                final byte[] blob = mmapStore.read(USER_PREFIX + userId);
                if (blob != null && blob.length > 0) {
                    UserData d = UserData.fromBytes(blob);
                    if (UserData.isValid(d)) data = d;
                }
            } catch (Exception ignored) {}
        }

        if (data != null) {
            userCache.put(userId, data);
            cacheUserData(userId, data);
            return data;
        }

        try {
            String encoded = userPrefs.getString(USER_PREFIX + userId, null);
            if (encoded != null) {
                byte[] raw = Base64.decode(encoded, Base64.DEFAULT);
                UserData d = UserData.fromBytes(raw);
                if (UserData.isValid(d)) data = d;
            }
        } catch (Exception ignored) {}

        if (data != null) {
            userCache.put(userId, data);
            cacheUserData(userId, data);
            persistUserData(userId, data);
        }

        return data;
    }

    /**
     * Warms userCache from stored user entries, collects reports from the native store via
     * loadReport, adds preference-only reports, then prunes deletedIds. The map's starting
     * capacity is twice the larger of the entry count and 32, so 10 entries give 64.
     */
    public ArrayList<SerializedReport> loadAll() {
        final Map<String, ?> reportRaw = reportPrefs.getAll();
        final int capacity = Math.max(reportRaw.size(), CACHE_LIMIT / 16) * 2;
        final HashMap<String, SerializedReport> result = new HashMap<>(capacity);
        final Set<String> stillStored = new HashSet<>();

        final Map<String, ?> userRaw = userPrefs.getAll();
        for (Map.Entry<String, ?> entry : userRaw.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(USER_PREFIX)) continue;
            String userId = key.substring(USER_PREFIX.length());
            UserData cached = userCache.get(userId);
            // Entries already in memory are not decoded again.
            if (cached != null) continue;
            try {
                Object v = entry.getValue();
                if (v instanceof String) {
                    byte[] raw = Base64.decode((String) v, Base64.DEFAULT);
                    UserData d = UserData.fromBytes(raw);
                    if (UserData.isValid(d)) userCache.put(userId, d);
                }
            } catch (Exception ignored) {}
        }

        if (nativeAvailable) {
            try {
                String[] ids = getAllCachedReportIds(this.userId);
                if (ids != null) {
                    for (String id : ids) {
                        // A deleted id is skipped but recorded as still present, so it stays in
                        // deletedIds.
                        if (deletedIds.contains(id)) {
                            stillStored.add(id);
                            continue;
                        }
                        SerializedReport r = loadReport(id);
                        if (r != null) result.put(id, r);
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                nativeAvailable = false;
            } catch (Exception ignored) {}
        }

        for (Map.Entry<String, ?> entry : reportRaw.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(REPORT_PREFIX)) continue;
            String reportId = key.substring(REPORT_PREFIX.length());

            // Ids already gathered through the native store are not decoded again from
            // preferences.
            if (result.containsKey(reportId)) continue;
            if (deletedIds.contains(reportId)) {
                stillStored.add(reportId);
                continue;
            }

            try {
                Object value = entry.getValue();
                if (value instanceof String) {
                    byte[] report = Base64.decode((String) value, Base64.DEFAULT);
                    SerializedReport r = SerializedReport.deserialize(reportId, report, this);
                    if (SerializedReport.isValid(r)) {
                        result.put(reportId, r);
                        reportCache.put(reportId, r);
                        seenIds.add(reportId);
                        cacheReport(reportId, r);
                        persistReport(reportId, r);
                    }
                }
            } catch (Exception ignored) {}
        }

        // Drops deleted ids that neither store still holds and saves the smaller set only if
        // something was removed.
        if (!deletedIds.isEmpty()) {
            boolean removed = false;
            Iterator<String> it = deletedIds.iterator();
            while (it.hasNext()) {
                String id = it.next();
                if (!stillStored.contains(id)) {
                    it.remove();
                    removed = true;
                }
            }
            if (removed) {
                reportPrefs.edit()
                        .putStringSet(PREF_DELETED, new HashSet<>(deletedIds))
                        .apply();
            }
        }
        // Values come back in HashMap order, not by date.
        return new ArrayList<>(result.values());
    }

    public void cancelPending(int type) {
        CompletableSubject task = pendingCancelables.remove(type);
        if (task != null) task.onComplete();
    }

    /**
     * Returns null unless the document maps to ReportedUserClass and has a report_date. The user
     * record is keyed by the report id and rebuilt only when missing or different. The report
     * itself is always written to the LRU, native and disk tiers, and is queued for preferences
     * unless writes are suppressed. It is not added to seenIds here; insertSorted does that.
     */
    public SerializedReport parseSnapshot(DocumentSnapshot document) {
        String reportId = document.getId();
        ReportedUserClass reportData = document.toObject(ReportedUserClass.class);
        Timestamp date = document.getTimestamp("report_date");

        if (reportData == null || date == null) return null;

        String texts = document.getString("report_texts");
        String image = document.getString("report_image");
        if (!TextUtils.isEmpty(reportId) && !TextUtils.isEmpty(texts)) {
            // Image strings of 10 characters or fewer are treated as absent.
            if (TextUtils.isEmpty(image) || image.length() <= 10) image = null;

            UserData user = userCache.get(reportId);
            if (user == null || !user.matches(texts, image)) {
                user = new UserData(texts, image);
                userCache.put(reportId, user);
                cacheUserData(reportId, user);
                persistUserData(reportId, user);

                if (!suppressWrites.get() && UserData.isValid(user)) {
                    String key = KeyUtils.concat(USER_PREFIX, reportId);
                    scheduleWrite(key, Base64.encodeToString(user.toBytes(), Base64.DEFAULT), "user");
                }
            }
        }

        SerializedReport report = new SerializedReport(reportId, reportData, date, this);

        reportCache.put(reportId, report);
        cacheReport(reportId, report);
        persistReport(reportId, report);
        if (!suppressWrites.get()) {
            String prefKey = KeyUtils.concat(REPORT_PREFIX, reportId);
            scheduleWrite(prefKey, Base64.encodeToString(report.data, Base64.DEFAULT), "report");
        }
        return report;
    }

    /**
     * UI holders keep the input order, while insertSorted receives the batch and orders it by
     * date. Example: dates 3, 8, 5 set latestReportDate to 8. The scratch list returns to the pool
     * even if parsing throws.
     */
    public ArrayList<ReportedUserHolder> processSnapshots(List<com.google.firebase.firestore.DocumentSnapshot> documents) {
        ArrayList<ReportedUserHolder> uiResults = new ArrayList<>(documents.size());
        ArrayList<com.chat.chinadating.Reports.SerializedReport> sortedBatch = listPool.acquire();
        if (sortedBatch == null) sortedBatch = new ArrayList<>(PAGE_SIZE * 2);
        sortedBatch.clear();

        try {
            for (com.google.firebase.firestore.DocumentSnapshot doc : documents) {
                com.chat.chinadating.Reports.SerializedReport report = parseSnapshot(doc);
                if (report != null) {
                    uiResults.add(new ReportedUserHolder(report.key, report.report, report.date));
                    sortedBatch.add(report);
                }
            }
            if (!sortedBatch.isEmpty()) {
                int size = sortedBatch.size();
                Timestamp max = null;
                for (int i = 0; i < size; i++) {
                    Timestamp date = sortedBatch.get(i).date;
                    if (date != null && (max == null || date.compareTo(max) > 0)) max = date;
                }
                if (max != null) latestReportDate = max;
                insertSorted(sortedBatch);
            }
        } finally {
            recycleList(sortedBatch);
        }
        return uiResults;
    }

    /**
     * Disk-file keys reuse the preference prefixes, such as REPORT_PREFIX plus the id.
     */
    public void persistReport(String cacheKey, SerializedReport report) {
        if (mmapStore == null) return;
        try {
            mmapStore.write(REPORT_PREFIX + cacheKey, report.data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Skipped when the native tier is off or the record fails SerializedReport.isValid.
     */
    public void cacheReport(String cacheKey, SerializedReport report) {
        if (!nativeAvailable || !SerializedReport.isValid(report)) return;
        try {
            cacheReportNative(userId, cacheKey, report.data);
        } catch (UnsatisfiedLinkError | SecurityException e) {
            nativeAvailable = false;
        } catch (Exception ignored) {}
    }

    public void persistUserData(String userId, UserData value) {
        if (mmapStore == null || !UserData.isValid(value)) return;
        try {
            mmapStore.write(USER_PREFIX + userId, value.toBytes());
        } catch (Exception ignored) {
        }
    }

    public void cacheUserData(String userId, UserData value) {
        if (!nativeAvailable || !UserData.isValid(value)) return;
        try {
            cacheUserDataNative(this.userId, userId, value.toBytes());
        } catch (UnsatisfiedLinkError | SecurityException e) {
            nativeAvailable = false;
        } catch (Exception ignored) {}
    }

    /**
     * Cleared before release, so a pooled list never carries old entries into its next use.
     */
    public void recycleList(ArrayList<SerializedReport> list) {
        list.clear();
        try {
            listPool.release(list);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each call schedules a fresh flush and cancels the previous one, so the flush runs one delay
     * after the latest write. Example: in one burst the first write waits 400 ms, the second 200
     * ms if within 600 ms of the burst start (otherwise 0), the third and fourth 100 ms, and the
     * fifth onward 0.
     */
    public void scheduleWrite(String key, String value, String type) {
        // Entry not queued: write it directly on the executor instead.
        if (!writeQueue.offer(new KeyValue(key, value))) {
            if (!executor.isShutdown()) {
                executor.execute(new ReportCacheTask(this, key, value, type, 0));
            }
            return;
        }

        int count = writeCounter.incrementAndGet();
        long now = System.currentTimeMillis();
        // The first write of a burst stamps its start time for the 600 ms check.
        if (count == 1) burstStartMillis = now;
        boolean isSuppressed = suppressWrites.get();

        // Debounced flush: the delay shrinks as more writes pile up in a burst.
        long delay = (isSuppressed || count >= 5)
                ? 0
                : count >= 3
                ? 100
                : (count <= 1 || (now - burstStartMillis) <= 600)
                ? (count == 2 ? 200 : 400)
                : 0;

        if (!scheduler.isShutdown()) {
            ScheduledFuture<?> newFuture = scheduler.schedule(new ReportedUserCacheTask(this, 2), delay, java.util.concurrent.TimeUnit.MILLISECONDS);
            ScheduledFuture<?> oldFuture = scheduledFlush.getAndSet(newFuture);
            // cancel(false) lets a flush that has already started finish.
            if (oldFuture != null) oldFuture.cancel(false);
        }
    }
}

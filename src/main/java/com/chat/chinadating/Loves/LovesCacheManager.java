package com.chat.chinadating.Loves;

import keys.KeyUtils;

import com.google.firebase.Timestamp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.collection.LruCache;

import app.loves.LovesResult;

import callbacks.CacheListener;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import util.CacheUtils;

import queue.PendingQueue;

import io.reactivex.rxjava3.subjects.CompletableSubject;

import pool.ObjectPool;

import app.chat.DiskCache;
import storage.KeyValue;
import paging.PageResult;
import storage.UserData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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
 * Gestionnaire de cache des loves
 * - Cache mémoire (LRU) et liste triée par date décroissante
 * - Cache natif, store mmap et préférences
 * - Index id -> page pour accès par ID
 * - Persistance différée en arrière-plan (debounce)
 */
final class LovesCacheManager {

    static {
        try {
            // Un échec de chargement est toléré : les appels natifs se désactivent au premier échec.
            System.loadLibrary("loves-native");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Batches are sorted with this before insertion. The binary search and the merge below assume
     * that both the list and the batch are newest first.
     */
    public static final LovesDateComparator LIKES_ORDER = new LovesDateComparator();
    
    // Liste des loves triée par date décroissante, protégée par readLock/writeLock
    public volatile ArrayList<LovesCacheEntry> loves;
    public final ReentrantReadWriteLock.ReadLock readLock; // Lecture concurrente
    public final ReentrantReadWriteLock.WriteLock writeLock; // Écriture exclusive
    /**
     * rebuildIndex replaces the whole map, and reindexFrom updates it in place. Index pages are 30
     * entries wide.
     */
    public final AtomicReference<ConcurrentHashMap<String, Integer>> indexRef = new AtomicReference<>(new ConcurrentHashMap<>(1000, 0.75f, 4));
    /**
     * An id gets into the list only on its first add here. Nothing in this class removes ids, so
     * insertBatch drops a later entry with the same id.
     */
    public final Set<String> seenIds = CacheUtils.newConcurrentSet(0.75f, 1000, 4);
    /**
     * Set from loves.size() after every insert, so it can be read without taking the lock.
     */
    public final AtomicInteger listSize = new AtomicInteger(0); // Taille atomique
    
    public volatile Timestamp newestLikesOn; // Timestamp le plus récent (volatile pour visibilité)
    @SuppressLint("StaticFieldLeak")
    public final WeakReference<Context> contextRef;
    public final String userId;
    public volatile CacheListener listenerRegistration; // Listener courant
    public final FirebaseFirestore firestore; // Firestore pour charger depuis le serveur
    public final AtomicBoolean fullyLoaded = new AtomicBoolean(false); // Tous les loves chargés
    public final ConcurrentHashMap<Integer, CompletableSubject> pendingTasks = new ConcurrentHashMap<>();
    public final LruCache<String, LovesCacheEntry> loveCache; // LRU cache
    public final LruCache<String, UserData> userCache;
    public final SharedPreferences lovePrefs;
    public final SharedPreferences userPrefs;
    public final ExecutorService ioExecutor;
    public final DiskCache mmapStore; // Store mmap (null si indisponible)
    /**
     * The first UnsatisfiedLinkError or SecurityException from a native call clears this. Nothing
     * here sets it back to true, so native stays off for the life of this instance.
     */
    public volatile boolean nativeEnabled = true;
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public final AtomicBoolean suppressWrites = new AtomicBoolean(false);

    // Thread unique pour les écritures différées
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            new LovesWriteThreadFactory()
    );
    /**
     * Holds the one save still waiting. scheduleWrite cancels the previous future when it stores a
     * new one.
     */
    public final AtomicReference<ScheduledFuture<?>> pendingSave = new AtomicReference<>();

    // Pools de flux et de listes réutilisables
    public final ObjectPool<java.io.ByteArrayOutputStream> streamPool = new ObjectPool<>(8);
    public final ObjectPool<ArrayList<LovesCacheEntry>> listPool = new ObjectPool<>(4);

    // Persistance "au compte-gouttes" vers les préférences avec debounce
    public final PendingQueue pendingWrites = new PendingQueue();
    /**
     * flushPending clears and refills this from pendingWrites. For a repeated key, the last queued
     * value wins.
     */
    public final HashMap<String, String> pendingEntries = new HashMap<>();
    /**
     * Counts writes queued since the last flush. scheduleWrite picks its delay from it, and
     * flushPending resets it.
     */
    public final AtomicInteger burstCount = new AtomicInteger(0);
    public volatile long burstStartMillis = 0L;
    /**
     * Ids read from the deleted_ids preference. loadAllCached skips them and drops those that
     * neither preferences nor native still hold.
     */
    public final Set<String> deletedIds = CacheUtils.newConcurrentSet(0.75f, 16, 2);

    // Constructeur
    public LovesCacheManager(Context context, FirebaseFirestore firestore, String userId) {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        this.userId = userId;
        this.contextRef = new WeakReference<>(context);
        this.firestore = firestore;
        this.loveCache = new LruCache<>(512);
        this.userCache = new LruCache<>(256);
        this.loves = new ArrayList<>(512);
        this.lovePrefs = CacheUtils.getPrefs("loves_cache_", userId, context, 0); // Préférences par utilisateur
        this.userPrefs = CacheUtils.getPrefs("love_user_cache_", userId, context, 0); // Préférences par utilisateur
        this.ioExecutor = Executors.newFixedThreadPool(2);

        // The mmap store is optional. Any failure while creating it leaves mmapStore null, and
        // every reader and writer checks for that.
        DiskCache store = null;
        try {
            File baseDir = new File(context.getCacheDir(), "loves_mmap");
            if (!baseDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                baseDir.mkdirs();
            }
            // If the subdirectory still does not exist, fall back to the cache root. Each user
            // gets their own store file, so accounts never share entries.
            if (!baseDir.exists()) baseDir = context.getCacheDir();
            File storeFile = new File(baseDir, "loves_" + userId + ".bin");
            store = new DiskCache(storeFile.getPath());
        } catch (Exception ignored) {
            // best‑effort : on continue sans mmap
        }
        this.mmapStore = store;

        // Pré-allocation des pools
        try {
            // Fill the pools up to their capacities (8 streams, 4 lists) so that early calls do
            // not allocate.
            for (int i = 0; i < 8; i++) {
                streamPool.release(new java.io.ByteArrayOutputStream(2048));
            }
            for (int i = 0; i < 4; i++) {
                    listPool.release(new ArrayList<>(30));

            }
        } catch (Exception ignored) {
        }

        // Charger les IDs supprimés
        try {
            // A missing set yields an empty one. A read failure leaves deletedIds empty.
            Set<String> removed = lovePrefs.getStringSet("deleted_ids", java.util.Collections.emptySet());
            deletedIds.addAll(removed);
        } catch (Exception ignored) {
        }

        // Charger le cache au démarrage sans bloquer le main thread
        ioExecutor.submit(new LovesCacheTask(this, 1));
    }

    // Merge de deux listes triées et filtrées avec tableau pré-dimensionné pour éviter les réallocations
    // Retourne la page minimale (par tranches de 30) où un élément de b a été placé, 0 sinon
    public static int mergeSorted(final ArrayList<LovesCacheEntry> a, final int sizeA, final ArrayList<LovesCacheEntry> b, final int sizeB, final ArrayList<LovesCacheEntry> dst) {
        // Both inputs must already be sorted newest first, and on equal dates the entry from a
        // goes first. Pages are 30 entries, so a b entry placed at dst index 65 marks page 65 / 30
        // = 2.
        int i = 0, j = 0;
        int minDirtyIdx = Integer.MAX_VALUE;

        // Merge avec suivi de la page minimale modifiée
        while (i < sizeA && j < sizeB) {
            final LovesCacheEntry a1 = a.get(i);
            final LovesCacheEntry b1 = b.get(j);
            // A null entry or a null date in a goes behind the b entry. A null date in b goes
            // behind any dated a entry.
            if (a1 != null && a1.updatedAt != null && (b1.updatedAt == null || a1.updatedAt.compareTo(b1.updatedAt) >= 0)) {
                dst.add(a1);
                i++;
            } else {
                // Élément de b ajouté -> la page de dst.size() est modifiée
                if (minDirtyIdx > 0) minDirtyIdx = dst.size() / 30 < minDirtyIdx ? dst.size() / 30 : minDirtyIdx;
                dst.add(b1);
                j++;
            }
        }
        while (i < sizeA) {
            dst.add(a.get(i++));
        }
        while (j < sizeB) {
            if (minDirtyIdx > 0) minDirtyIdx = dst.size() / 30 < minDirtyIdx ? dst.size() / 30 : minDirtyIdx;
            dst.add(b.get(j++));
        }

        // A result of 0 means either that page 0 changed or that no b entry was placed. The caller
        // rebuilds the whole index in both cases.
        return minDirtyIdx == Integer.MAX_VALUE ? 0 : minDirtyIdx;
    }


    // Insère un lot dans la liste en conservant l'ordre décroissant par date
    public final void insertBatch(final ArrayList<LovesCacheEntry> batch) {
        // An empty batch is a no-op. The batch itself is never modified, because entries are
        // copied into a pooled list.
        if (batch.isEmpty()) return;

        final ArrayList<LovesCacheEntry> prepared = listPool.acquire();
        final ArrayList<LovesCacheEntry> target = prepared != null ? prepared : new ArrayList<>(30);
        target.clear();

        for (final LovesCacheEntry cacheEntry : batch) {
            // Null entries, empty ids and ids already in seenIds are dropped. The id is claimed in
            // seenIds here, before the list is locked.
            if (cacheEntry != null && !TextUtils.isEmpty(cacheEntry.loveId) && seenIds.add(cacheEntry.loveId)) {
                target.add(cacheEntry);
            }
        }

        // If every entry was filtered out, return the pooled list and leave the list and the index
        // untouched.
        if (target.isEmpty()) {
            recycleList(target);
            return;
        }

        final int batchSize = target.size();
        if (batchSize > 1) {
            // Sorting happens outside the write lock so the lock is held for less time.
            Collections.sort(target, LIKES_ORDER);
        }

        writeLock.lock();
        try {
            final int currentSize = this.loves.size();

            if (batchSize == 1) {
                final LovesCacheEntry single = target.get(0);
                final ArrayList<LovesCacheEntry> entries = this.loves;
                // Binary search for the first entry strictly older than the new one, so the new
                // entry lands after entries with the same date. Entries with a null date count as
                // older, so dated entries go before them.
                int low = 0;
                int high = entries.size();
                while (low < high) {
                    final int mid = (low + high) >>> 1;
                    final LovesCacheEntry candidate = entries.get(mid);
                    final boolean moveLeft = candidate == null
                            || candidate.updatedAt == null
                            || (single.updatedAt != null && candidate.updatedAt.compareTo(single.updatedAt) < 0);
                    if (moveLeft) {
                        high = mid;
                    } else {
                        low = mid + 1;
                    }
                }
                this.loves.add(low, target.get(0));
                listSize.set(this.loves.size());
                // Only pages from the insertion point on shift. For example, inserting at index 47
                // reindexes from page 1, which starts at index 30.
                reindexFrom(low / 30);
            } else if (currentSize == 0) {
                this.loves.addAll(target);
                listSize.set(this.loves.size());
                reindexFrom(currentSize / 30);
            } else {
                final LovesCacheEntry firstNew = target.get(0);
                final LovesCacheEntry lastExisting = this.loves.get(currentSize - 1);
                // If the batch's newest is newer than the list's oldest, the ranges overlap or the
                // batch is entirely newer. Otherwise the whole batch is no newer than the tail and
                // is appended.
                if (firstNew.updatedAt != null && (lastExisting.updatedAt == null || firstNew.updatedAt.compareTo(lastExisting.updatedAt) > 0)) {
                    final LovesCacheEntry lastNew = target.get(target.size() - 1);
                    final LovesCacheEntry firstExisting = this.loves.get(0);
                    // If the batch's oldest is no newer than the list's head, the ranges
                    // interleave and need a full merge. Otherwise the whole batch is newer than
                    // the head and is prepended.
                    if (firstExisting.updatedAt != null && (lastNew.updatedAt == null || lastNew.updatedAt.compareTo(firstExisting.updatedAt) <= 0)) {
                        // Merged into a new list, which is swapped in while the write lock is
                        // still held.
                        final ArrayList<LovesCacheEntry> merged = new ArrayList<>(currentSize + batchSize);
                        final int mergeDirty = mergeSorted(this.loves, currentSize, target, batchSize, merged);
                        this.loves = merged;
                        listSize.set(this.loves.size());
                        if (mergeDirty == 0) {
                            rebuildIndex();
                        } else {
                            reindexFrom(mergeDirty);
                        }
                    } else {
                        // Prepending shifts every existing position, so the whole index is
                        // rebuilt.
                        this.loves.addAll(0, target);
                        listSize.set(this.loves.size());
                        rebuildIndex();
                    }
                } else {
                    this.loves.addAll(target);
                    listSize.set(this.loves.size());
                    // Appending leaves earlier positions intact. For example, with 95 entries
                    // reindexing starts at page 3, which is index 90.
                    reindexFrom(currentSize / 30);
                }
            }
        } finally {
            writeLock.unlock();
        }

        // target is recycled only after unlock, once its entries live in loves.
        recycleList(target);
    }

    // Construire une requête Firestore pour charger les loves depuis l'utilisateur connecté
    public final Query buildQuery(final Integer limit, final Timestamp startAt, final Object startAfterRef) {
        // Newest first by likes_on. startAt keeps only documents strictly newer than it.
        // startAfterRef is a cursor, and the page begins after it. A null limit leaves the query
        // unbounded.
        Query query = firestore.collection("users")
                .document(userId)
                .collection("loves")
                .orderBy("likes_on", Query.Direction.DESCENDING);

        if (startAt != null) {
            query = query.whereGreaterThan("likes_on", startAt);
        }

        if (startAfterRef != null) {
            query = query.startAfter(startAfterRef);
        }

        if (limit != null) {
            return query.limit(limit);
        }

        return query;
    }

    /**
     * An empty id is ignored. Empty strings count as absent. Absent fields are filled from the
     * cached profile, so a partial update does not erase them.
     */
    public final void updateUserInfo(final String id, final String name, final String thumb) {
        if (TextUtils.isEmpty(id)) return;
        String normalizedName = TextUtils.isEmpty(name) ? null : name;
        String normalizedThumb = TextUtils.isEmpty(thumb) ? null : thumb;

        // La valeur "thumb" est ignorée
        String thumbNorm = (normalizedThumb == null || normalizedThumb.equals("thumb")) ? null : normalizedThumb;
        if (normalizedName == null && thumbNorm == null) return; // Rien à faire

        // Résoudre depuis cache si null
        UserData existing = userCache.get(id);
        if (existing != null) {
            if (normalizedName == null) normalizedName = existing.name;
            if (thumbNorm == null) thumbNorm = existing.thumb;
        }

        if (existing != null && existing.matches(normalizedName, thumbNorm)) return; // Identique

        final UserData newData = new UserData(normalizedName, thumbNorm);
        // The profile is written to memory, native and mmap at once. It reaches preferences only
        // through the debounced queue, and not while suppressWrites is set.
        userCache.put(id, newData);
        saveUserNative(id, newData);
        saveUserLocal(id, newData);

        // Persistance compte-gouttes: planifier la sauvegarde (pas de burst immédiat)
        if (!suppressWrites.get() && UserData.isValid(newData)) {
            scheduleWrite(KeyUtils.concat("user_", id), Base64.encodeToString(newData.toBytes(), Base64.DEFAULT), "user");
        }
    }

    // Met réellement les deltas en écriture sur préférences (suite planif)
    public final void flushPending() {
        // pendingEntries is reused between flushes, so it is cleared first.
        pendingEntries.clear();
        // Fusionner dans l’ordre d’apparition
        KeyValue wrap;
        while ((wrap = (KeyValue) pendingWrites.poll()) != null) {
            pendingEntries.put(wrap.key, wrap.value);
        }
        // Resetting the counter makes the next scheduleWrite start a new burst with the 400 ms
        // delay.
        burstCount.set(0);
        if (!pendingEntries.isEmpty()) {
            com.bumptech.glide.d_2.z(new LovesCacheTask(this, 0));
        }
    }

    // Charger un seul love du cache (null = miss)
    public final LovesCacheEntry loadLove(@NonNull final String cacheKey) {
        // Lookup order is memory, native, mmap, then preferences. A hit in a slower tier is copied
        // into each faster one and into seenIds. Entries that fail isValid count as misses. mmap
        // and preference keys carry a "love_" prefix, but native keys do not.
        if (TextUtils.isEmpty(cacheKey)) return null;

        // 1) Cache LRU
        LovesCacheEntry memory = loveCache.get(cacheKey);
        if (memory != null) return memory;

        // 2) Cache natif si disponible
        if (nativeEnabled) {
            try {
                byte[] nat = getLoveNative(userId, cacheKey);
                if (nat != null && nat.length > 0) {
                    LovesCacheEntry nativeEntry = LovesCacheEntry.fromBytes(cacheKey, nat, this);
                    if (LovesCacheEntry.isValid(nativeEntry)) {
                        memory = nativeEntry;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false; // hard‑disable on first error
            } catch (Exception ignored) {
            }
        }

        if (memory != null) {
            loveCache.put(cacheKey, memory);
            seenIds.add(cacheKey);
            return memory;
        }

        // 3) mmapStore
        if (memory == null && mmapStore != null) {
            try {
                String key = "love_" + cacheKey;
                byte[] bytes = mmapStore.read(key);
                if (bytes != null && bytes.length > 0) {
                    LovesCacheEntry disk = LovesCacheEntry.fromBytes(cacheKey, bytes, this);
                    if (LovesCacheEntry.isValid(disk)) memory = disk;
                }
            } catch (Exception ignored) {}
        }

        if (memory != null) {
            loveCache.put(cacheKey, memory);
            seenIds.add(cacheKey);
            saveLoveNative(cacheKey, memory); // mettre à jour le natif aussi
            return memory;
        }

        // 4) Préférences
        if (memory == null) {
            try {
                String prefKey = "love_" + cacheKey;
                String base64 = lovePrefs.getString(prefKey, null);
                if (base64 != null) {
                    LovesCacheEntry compact = LovesCacheEntry.fromBytes(cacheKey, Base64.decode(base64, Base64.DEFAULT), this);
                    if (LovesCacheEntry.isValid(compact)) memory = compact;
                }
            } catch (Exception ignored) {
            }
        }

        if (memory != null) {
            loveCache.put(cacheKey, memory);
            seenIds.add(cacheKey);
            saveLoveNative(cacheKey, memory); // mettre à jour le natif aussi
            saveLoveLocal(cacheKey, memory);
            return memory;
        }
        return null;
    }

    // Page de 15 loves à partir de offset
    public final PageResult getPage(final int offset) {
        // Pages here are 15 entries, unlike the 30-entry index pages. offset must not be negative.
        // An offset past the end returns an empty chunk.
        readLock.lock();  // lecture partagée
        try {
            int size = loves.size();
            // Bornes sûres
            int start = Math.min(offset, size);
            int end = Math.min(start + 15, size);

            // Pré-allocation exacte
            ArrayList<LovesResult> chunk = new ArrayList<>(end - start);

            for (int i = start; i < end; i++) {
                LovesCacheEntry e = loves.get(i);
                // Null slots are skipped, so a chunk can hold fewer than end - start items.
                if (e != null) {
                    chunk.add(new LovesResult(
                            e.loveId,
                            e.love,
                            e.updatedAt
                    ));
                }
            }

            // Calcul hasMore: y a-t-il des éléments au-delà de ce chunk ?
            boolean hasMore = end < size;

            // Si la collection complète n'est pas encore chargée, toujours attendre des loves plus vieux
            if (!fullyLoaded.get()) {
                hasMore = true;  // Force hasMore=true jusqu'à ce que fullyLoaded soit atteint (tous chargés)
            }

            Math.max(listSize.get(), size); // valeur non utilisée
            return new PageResult(chunk, hasMore);
        } finally {
            readLock.unlock();
        }
    }

    // Charge un profil utilisateur depuis le cache
    @Nullable
    public final UserData getUserData(@Nullable final String cacheKey) {
        // Same tier order and backfill as loadLove, using a "user_" prefix for mmap and
        // preferences. Profiles do not touch seenIds.
        if (TextUtils.isEmpty(cacheKey)) return null;

        // 1. Cache LRU
        UserData memory = userCache.get(cacheKey);
        if (memory != null) return memory;

        // 2. Cache natif si disponible
        if (nativeEnabled) {
            try {
                byte[] nat = getUserDataNative(userId, cacheKey);
                if (nat != null && nat.length > 0) {
                    UserData nativeUser = UserData.fromBytes(nat);
                    if (UserData.isValid(nativeUser)) {
                        memory = nativeUser;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                nativeEnabled = false; // hard‑disable on first error
            } catch (Exception ignored) {
            }
        }

        if (memory != null) {
            userCache.put(cacheKey, memory);
            return memory;
        }

        // 3) mmapStore
        if (memory == null && mmapStore != null) {
            try {
                String key = "user_" + cacheKey;
                byte[] bytes = mmapStore.read(key);
                if (bytes != null && bytes.length > 0) {
                    UserData disk = UserData.fromBytes(bytes);
                    if (UserData.isValid(disk)) memory = disk;
                }
            } catch (Exception ignored) {}
        }

        if (memory != null) {
            userCache.put(cacheKey, memory);
            saveUserNative(cacheKey, memory); // mettre à jour le natif aussi
            return memory;
        }

        // 4) SharedPreferences (compacte)
        if (memory == null) {
            try {
                String prefKey = "user_" + cacheKey;
                String base64 = userPrefs.getString(prefKey, null);
                if (base64 != null) {
                    UserData fromPrefs = UserData.fromBytes(Base64.decode(base64, Base64.DEFAULT));
                    if (UserData.isValid(fromPrefs)) {
                        memory = fromPrefs;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (memory != null) {
            userCache.put(cacheKey, memory);
            saveUserNative(cacheKey, memory); // mettre à jour le natif aussi
            saveUserLocal(cacheKey, memory);
            return memory;
        }

        return null;
    }

    // Charger tous les caches en une passe (Préférences + Natif + Mémoire)
    public final ArrayList<LovesCacheEntry> loadAllCached() {
        // Préparer une map pour éviter les doublons et la fusion
        Map<String, ?> prefEntries = lovePrefs.getAll();

        // Dimensionner la map selon la taille réelle + marge
        int initialCapacity = Math.max(prefEntries.size(), 32);
        // Twice the entry count with a minimum of 32, so 100 preference entries give a capacity of
        // 200. The returned list follows HashMap order and is not sorted by date.
        HashMap<String, LovesCacheEntry> resultMap = new HashMap<>(initialCapacity * 2);

        // 0) AMORCER le LRU cache des profils depuis SharedPreferences
        //    Cela garantit une résolution immédiate des profils au rendu de la grille
        for (Map.Entry<String, ?> e : userPrefs.getAll().entrySet()) {
            try {
                String key = e.getKey();
                if (key.startsWith("user_")) {
                    // Strips the five-character "user_" prefix. Profiles already in memory are
                    // left as they are.
                    final String loveId = key.substring(5);
                    if (userCache.get(loveId) != null) continue;
                    final Object value = e.getValue();
                    if (value instanceof String) {
                        final UserData u = UserData.fromBytes(Base64.decode((String) value, Base64.DEFAULT));
                        if (UserData.isValid(u)) {
                            userCache.put(loveId, u);
                        }
                    }
                }
        } catch (Exception ignored) {}
        }

        // 1) Charger tous les loves depuis le cache natif (si dispo)
        //    IMPORTANT : on l’insère d’abord pour qu’il ait priorité sur les préférences.
        final java.util.HashSet<String> nativeIdSet = new java.util.HashSet<>();
        if (nativeEnabled) {
            try {
                // Native ids go into nativeIdSet before the deleted check, so the pruning below
                // sees every id still held natively.
                String[] nativeIds = getAllCachedLoveIds(userId);
                if (nativeIds != null) {
                    Collections.addAll(nativeIdSet, nativeIds);
                    for (String cacheKey : nativeIds) {
                        // NEVER add loves that exist in deletedIds
                        if (deletedIds.contains(cacheKey)) continue;
                        // loadLove may itself fall back to mmap or preferences if the native read
                        // misses.
                        LovesCacheEntry entry = loadLove(cacheKey); // retourne l'entrée du LRU, sinon la lit depuis les caches
                        if (entry != null) {
                            resultMap.put(cacheKey, entry); // Priorité 1 : natif
                        }
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                // Unlike the per-entry helpers, only UnsatisfiedLinkError disables native here.
                nativeEnabled = false;
            } catch (Exception ignored) {
            }
        }

        // 2) Charger depuis Préférences pour les IDs manquants
        for (Map.Entry<String, ?> entry : prefEntries.entrySet()) {
            final String key = entry.getKey();
            if (!key.startsWith("love_")) continue;
            // Strips "love_". Other keys, such as deleted_ids, were skipped above.
            final String cacheKey = key.substring(5);
            // Sauter si déjà présent depuis natif ou supprimé
            if (resultMap.containsKey(cacheKey) || deletedIds.contains(cacheKey)) continue;

            try {
                final Object value = entry.getValue();
                if (value instanceof String) {
                    final LovesCacheEntry compact = LovesCacheEntry.fromBytes(
                            cacheKey,
                            Base64.decode((String) value, Base64.DEFAULT),
                            this
                    );
                    if (LovesCacheEntry.isValid(compact)) {
                        resultMap.put(cacheKey, compact); // Priorité 2
                        // Preference hits are copied into memory, native and mmap, so later reads
                        // stop at a faster tier.
                        loveCache.put(cacheKey, compact);
                        seenIds.add(cacheKey);
                        // Aussi sync native pour les futurs accès
                        saveLoveNative(cacheKey, compact);
                    // Aussi écrire dans mmapStore
                        saveLoveLocal(cacheKey, compact);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Retirer de deletedIds les IDs absents des caches natif et préférences
        if (!deletedIds.isEmpty()) {
            boolean changed = false;
            for (Iterator<String> it = deletedIds.iterator(); it.hasNext(); ) {
                String id = it.next();
                // An id stays in deletedIds only while preferences or the native store still holds
                // it, since otherwise there is nothing left to skip.
                if (!prefEntries.containsKey("love_" + id) && !nativeIdSet.contains(id)) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) {
                // Persister deletedIds si des IDs ont été retirés
                lovePrefs.edit().putStringSet("deleted_ids", new java.util.HashSet<>(deletedIds)).apply();
            }
        }

        // Retourner une liste fraîche
        return new ArrayList<>(resultMap.values());
    }

    // Utilitaires
    public final void cancelTask(final int token) {
        // Unknown or already removed tokens are ignored. Completing the subject releases anything
        // waiting on it.
        final CompletableSubject toRemove = pendingTasks.remove(token);
        if (toRemove != null) toRemove.onComplete();
    }

    // Snapshot simple et efficace
    public final LovesCacheEntry cacheSnapshot(@NonNull final DocumentSnapshot doc) {
        // Returns null when the document does not map to LovesClass or has no likes_on. Profile
        // info is stored under the document id.
        final String loveId = doc.getId();
        final LovesClass love = doc.toObject(LovesClass.class);
        final Timestamp timestamp = doc.getTimestamp("likes_on");

        if (love == null || timestamp == null) return null;

        // Extraire et mettre à jour les infos utilisateur
        String name = doc.getString("user_name");
        String thumb = doc.getString("user_thumb");
        updateUserInfo(loveId, name, thumb);

        final LovesCacheEntry cacheEntry = new LovesCacheEntry(loveId, love, timestamp, this);
        // Ajouter au LRU en mémoire pour accès rapide
        loveCache.put(loveId, cacheEntry);
        // Utiliser les mêmes clés que le chargement pour cohérence
        saveLoveNative(loveId, cacheEntry);
        saveLoveLocal(loveId, cacheEntry);

        // Persistance compte-gouttes
        if (!suppressWrites.get()) {
            // Memory, native and mmap are written at once. Preferences are written only through
            // the debounced queue.
            scheduleWrite(KeyUtils.concat("love_", loveId), Base64.encodeToString(cacheEntry.serialized, Base64.DEFAULT), "love");
        }
        return cacheEntry;
    }

    // Met à jour le cache avec les snapshots de la requête
    @NonNull
    public final ArrayList<LovesResult> addSnapshots(@NonNull final List<DocumentSnapshot> documents) {
        // resultList keeps every mapped document in input order, including ids that insertBatch
        // later drops as already seen.
        final ArrayList<LovesResult> resultList = new ArrayList<>(documents.size());

        // Liste temporaire issue du pool
        final ArrayList<LovesCacheEntry> poolList = listPool.acquire();
        ArrayList<LovesCacheEntry> tempBatch = (poolList != null) ? poolList : new ArrayList<>(30);
        tempBatch.clear();

        try {
            for (DocumentSnapshot doc : documents) {
                LovesCacheEntry ce = cacheSnapshot(doc);
                if (ce != null) {
                    resultList.add(new LovesResult(ce.loveId, ce.love, ce.updatedAt));
                    tempBatch.add(ce);
                }
            }

            // Insertion par lot
            if (!tempBatch.isEmpty()) {
                // Trouver le timestamp le plus récent
                Timestamp newest = null;
                // newestLikesOn reflects this batch only, not the whole list.
                for (int i = 0, size = tempBatch.size(); i < size; i++) {
                    LovesCacheEntry entry = tempBatch.get(i);
                    if (entry.updatedAt != null && (newest == null || entry.updatedAt.compareTo(newest) > 0)) {
                        newest = entry.updatedAt;
                    }
                }
                if (newest != null) {
                    newestLikesOn = newest;
                }

                // Insertion batch triée
                insertBatch(tempBatch);
            }
        } finally {
            // Safe to recycle because insertBatch copies the entries into its own pooled list.
            recycleList(tempBatch); // ⬅️ Cleanup garanti
        }

        return resultList;
    }

    // Écriture d'un love dans le store mmap
    public final void saveLoveLocal(@NonNull String cacheKey, @NonNull LovesCacheEntry entry) {
        if (mmapStore == null) return;
        try {
            String key = "love_" + cacheKey;
            mmapStore.write(key, entry.serialized);
        } catch (Exception ignored) {}
    }

    public final void saveLoveNative(@NonNull String cacheKey, @NonNull LovesCacheEntry entry) {
        // Invalid entries are never written natively.
        if (!nativeEnabled) return;
        if (!LovesCacheEntry.isValid(entry)) return;
        try {
            cacheLoveNative(userId, cacheKey, entry.serialized);
        } catch (UnsatisfiedLinkError | SecurityException e) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    public final void saveUserLocal(@NonNull String cacheKey, @NonNull UserData ud) {
        if (mmapStore == null || !UserData.isValid(ud)) return;
        try {
            String key = "user_" + cacheKey;
            mmapStore.write(key, ud.toBytes());
        } catch (Exception ignored) {}
    }

    public final void saveUserNative(@NonNull String cacheKey, @NonNull UserData ud) {
        if (!nativeEnabled) return;
        if (!UserData.isValid(ud)) return;
        try {
            cacheUserDataNative(userId, cacheKey, ud.toBytes());
        } catch (UnsatisfiedLinkError | SecurityException e) {
            nativeEnabled = false;
        } catch (Exception ignored) {
        }
    }

    // Reconstruction complète de l'index avec capacité optimisée pour éviter rehash
    public final void rebuildIndex() {
        // Builds a fresh map and publishes it with a single set, so readers of indexRef never see
        // a half-built index. insertBatch calls this while holding writeLock.
        final int size = loves.size();
        final int capacity = KeyUtils.scaledCapacity(size, 4, 3, 2);
        final ConcurrentHashMap<String, Integer> newIndex = new ConcurrentHashMap<>(capacity, 0.75f, 4);
        for (int i = 0; i < size; i = CacheUtils.indexEntry(i, 30, newIndex, loves.get(i).loveId, i, 1)) {
            // l'indexation se fait dans l'appel d'incrément
        }
        indexRef.set(newIndex);
    }
    
    // Mise à jour incrémentale de l'index à partir d'une page modifiée
    // Appelé après un insertBatch pour maintenir l'index cohérent
    public final void reindexFrom(int dirtyIdx) {
        // Updates the live map in place from index dirtyIdx * 30; for example, dirtyIdx 2 starts
        // at index 60. Entries before that keep their values.
        final ConcurrentHashMap<String, Integer> index = indexRef.get();
        final int size = loves.size();
        for (int i = dirtyIdx * 30; i < size; i = CacheUtils.indexEntry(i, 30, index, loves.get(i).loveId, i, 1)) {
            // l'indexation se fait dans l'appel d'incrément
        }
    }

    // Utilitaires pour pools
    public final void recycleList(@NonNull ArrayList<LovesCacheEntry> list) {
        // Cleared before release, so pooled lists never carry stale entries.
        list.clear();
        try {
            listPool.release(list);
    } catch (Exception ignored) {}
}

// Écriture compte-gouttes: debounce "burst" puis écriture recommencer
public final void scheduleWrite(@NonNull final String key, @NonNull final String value, @NonNull final String type) {
    // Enqueue the actual write task
    if (!pendingWrites.offer(new KeyValue(key, value))) {
        // si la file est pleine on écrit directement en sécurité
        if (!ioExecutor.isShutdown()) {
            // When the queue is full, the value is written directly on the IO pool without
            // debounce, and no save is scheduled.
            ioExecutor.execute(new LovesPrefsWriteTask(this, key, value, type, 0));
        }
        return;
    }

    int j = burstCount.incrementAndGet();
    final long now = System.currentTimeMillis();

    // The first write after a flush starts the burst window.
    if (j == 1) {
        burstStartMillis = now;
    }

    // Delay depends on the write's position in the burst. The 1st waits 400 ms. The 2nd waits 200
    // ms within 600 ms of the burst start, else 0. The 3rd and 4th wait 100 ms. From the 5th on,
    // or while suppressWrites is set, the delay is 0.
    long delay;
    if (suppressWrites.get() || j >= 5) {
        delay = 0L;
    } else if (j >= 3) {
        delay = 100L;
    } else if (j > 1 && (now - burstStartMillis) <= 600L) {
        delay = 200L;
    } else if (j > 1) {
        delay = 0L;
    } else {
        delay = 400L;
    }

    if (!scheduler.isShutdown()) {
        // Each call replaces the waiting save, so at most the latest one is still pending.
        // cancel(false) does not interrupt a save that is already running.
        final ScheduledFuture<?> scheduled = scheduler.schedule(new LovesCacheTask(this, 2), delay, TimeUnit.MILLISECONDS);
        // Annuler la tâche précédente et la remplacer atomiquement (debounce)
        final ScheduledFuture<?> old = pendingSave.getAndSet(scheduled);
        if (old != null) old.cancel(false);
    }
}

    // Native methods
    private native void cacheLoveNative(String userId, String cacheKey, byte[] serialized);
    private native void cacheUserDataNative(String userId, String cacheKey, byte[] serialized);
    private native String[] getAllCachedLoveIds(String userId);
    private native byte[] getLoveNative(String userId, String cacheKey);
    private native byte[] getUserDataNative(String userId, String cacheKey);
}

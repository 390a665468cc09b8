/*
 * Pages a chat list out of a Firestore collection, newest first by user_datesent, twenty documents
 * per query, and keeps a ChatsCacheManager in step with what it loads. fetchChats runs a
 * ChatLoadTask on the RxJava io scheduler, and results are shaped by firstPage, emptyPage and
 * pageFromSnapshot. buildQuery continues from the cursor that pageFromSnapshot records in
 * lastDocument and pendingCursor. Chats are keyed by user_receiver: mergeChats keeps one entry per
 * receiver, and insertChats applies live document changes in date order. toCachedChat and
 * cacheChat keep per-user summaries, while reset and clearCache drop paging state and cached data.
 */
package app.chat;

import app.chat.handlers.AlertDialogBuilder;

import app.config.CacheLimits;
import executors.ExecutorPool;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;
import com.google.firebase.Timestamp;
import ui.listeners.AppExecutors;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.chat.chinadating.Chats.ChatsCacheManager;
import com.chat.chinadating.Chats.ChatsClass;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class PostImageLoader {

    // =========================
    // DEPENDENCIES
    // =========================
    public final ChatController referenceProvider;
    /**
     * The same flag instance is handed to the cache manager, and getReference returns null once it
     * is set.
     */
    public final AtomicBoolean closed;
    public final ChatsCacheManager cache;

    /**
     * Held by reset while it clears the paging fields together.
     */
    public final Object lock = new Object();

    // =========================
    // STATE
    // =========================
    public volatile DocumentSnapshot lastDocument;
    /**
     * pageFromSnapshot sets this to the same snapshot as lastDocument, and buildQuery consults it
     * only when lastDocument is null.
     */
    public final AtomicReference<DocumentSnapshot> pendingCursor = new AtomicReference<>();
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final AtomicBoolean exhausted = new AtomicBoolean(false);
    public volatile AtomicReference cacheRef;
    /**
     * Starts at 20, goes back to 20 on reset, and is overwritten by pageFromSnapshot with the size
     * of the list it just built.
     */
    public volatile int pageSize = 20;

    // =========================
    // CONSTRUCTOR
    // =========================
    public PostImageLoader(String currentUserId,
                           Context context,
                           ChatController referenceProvider,
                           AtomicBoolean closed) {

        this.referenceProvider = referenceProvider;
        this.closed = closed;

        this.cache = new ChatsCacheManager(currentUserId, context, closed);
    }

    // =============================================================
    // INITIAL FETCH
    // =============================================================
    public Single fetchChats(boolean forceRefresh) {

        // fromCallable defers running the task until subscription, and subscribeOn moves that work
        // onto an io thread.
        ChatLoadTask task = new ChatLoadTask(this, forceRefresh);

        return Single.fromCallable(task).subscribeOn(Schedulers.io());
    }

    /**
     * Returns null when the loader is closed or the provider throws, so callers must check for
     * null rather than catch.
     */
    public CollectionReference getReference() {

        CollectionReference col = null;

        try {
            if (closed.get()) {
                col = null;
            } else {
                col = referenceProvider.get();
            }
        } catch (Exception e) {
            col = null;
        }

        return col;
    }

    // =============================================================
    // BUILD RESULTS
    // =============================================================
    public ChatResult firstPage(List<ChatsClass> source) {

        // An empty source gives an empty page that reports no more data.
        if (source.isEmpty()) {
            return emptyPage();
        }

        // Caps the page at 20 items, e.g. 35 cached chats give the first 20; the copy keeps the
        // result independent of the subList view.
        int size = Math.min(20, source.size());
        List<ChatsClass> sub = source.subList(0, size);
        ArrayList<ChatsClass> out = new ArrayList<>(sub);

        System.currentTimeMillis();

        // More data is reported for any non-empty source, even one with fewer than 20 chats.
        return new ChatResult(out, true);
    }

    public static ChatResult emptyPage() {
        ArrayList<ChatsClass> chats = new ArrayList<>();
        System.currentTimeMillis();
        return new ChatResult(chats, false);
    }

    public ChatResult pageFromSnapshot(QuerySnapshot result,
                                       boolean forceRefresh,
                                       ChatResult previous) {

        List<DocumentSnapshot> docs = result.getDocuments();
        int totalDocs = docs.size();

        // The list is borrowed from the cache's pool and recycled in the finally block, which is
        // why every returned list is a copy of it.
        ArrayList<ChatsClass> disk = cache
                .obtainList();

        try {
            appendChats(disk, docs);

            // The cursor only moves on a non-empty page, so an empty result keeps the previous
            // position.
            if (totalDocs > 0) {
                DocumentSnapshot last = docs.get(totalDocs - 1);
                lastDocument = last;
                pendingCursor.set(last);
            }

            // A full page hints at more, e.g. 20 documents give true and 19 give false.
            boolean more = totalDocs >= 20;

            // On a forced refresh, previous results are ignored and only the fetched chats are
            // saved and returned.
            if (forceRefresh) {

                ArrayList<ChatsClass> fresh = new ArrayList<>(disk);
                if (!fresh.isEmpty()) {
                    cache.saveChats(fresh);
                }

                pageSize = fresh.size();

                System.currentTimeMillis();

                return new ChatResult(fresh, more);
            }

            // Otherwise the fetched chats are merged over the previous ones (null counts as empty)
            // for saving, but only this page is returned.
            ArrayList<ChatsClass> merged = mergeChats(disk,
                    previous != null ? previous.chats : new ArrayList<ChatsClass>());

            // An empty list is never passed to saveChats.
            if (!merged.isEmpty()) {
                cache.saveChats(merged);
            }

            pageSize = merged.size();

            ArrayList<ChatsClass> firstPage = new ArrayList<>(disk);

            System.currentTimeMillis();

            return new ChatResult(firstPage, more);

        } finally {
            cache.recycleList(disk);
        }
    }

    /**
     * Keeps document order and skips documents whose toObject yields null.
     */
    public static void appendChats(ArrayList<ChatsClass> result, List<DocumentSnapshot> documents) {

        result.ensureCapacity(documents.size());

        int size = documents.size();

        for (int i = 0; i < size; i++) {

            ChatsClass post =
                    documents.get(i).toObject(ChatsClass.class);

            if (post != null) {
                result.add(post);
            }
        }
    }

    /**
     * Incoming chats win on a shared receiver and chats without a receiver are dropped. E.g.
     * incoming A(new) with existing A(old) and B gives A(new) and B, then sorted by
     * ChatDateComparator.
     */
    public static ArrayList<ChatsClass> mergeChats(ArrayList<ChatsClass> incomingChats, List<ChatsClass> existingChats) {

        final int totalSize = incomingChats.size() + existingChats.size();

        // Twice the combined count keeps the map from growing while it fills at the default load
        // factor.
        LinkedHashMap<String, ChatsClass> merged = new LinkedHashMap<>(totalSize * 2);

        for (ChatsClass chatsClass : incomingChats) {

            if (chatsClass.getUser_receiver() != null) {
                merged.put(chatsClass.getUser_receiver(), chatsClass);
            }
        }

        for (ChatsClass chatsClass : existingChats) {

            if (chatsClass.getUser_receiver() != null) {

                if (!merged.containsKey(chatsClass.getUser_receiver())) {
                    merged.put(chatsClass.getUser_receiver(), chatsClass);
                }
            }
        }

        ArrayList<ChatsClass> result = new ArrayList<>(merged.values());

        Collections.sort(result, ChatDateComparator.INSTANCE);

        return result;
    }

    /**
     * Picks the start point in order: lastDocument, then pendingCursor, then the date of the last
     * element of mainDisk.
     */
    public Query buildQuery(CollectionReference col, ArrayList<ChatsClass> mainDisk) {

        Query q = col
                .orderBy("user_datesent", Query.Direction.DESCENDING)
                .limit(20L);

        if (lastDocument != null) {
            return q.startAfter(lastDocument);
        }

        DocumentSnapshot pending = pendingCursor.get();
        if (pending != null) {
            return q.startAfter(pending);
        }

        if (!mainDisk.isEmpty()) {

            ChatsClass last = mainDisk.get(mainDisk.size() - 1);
            Timestamp ts = last.getUser_datesent();

            if (ts != null) {
                // A bare timestamp works as a cursor because the query orders by that single
                // field.
                return q.startAfter(ts);
            }
        }

        // Null means no cursor could be found, so callers must handle having no query.
        return null;
    }

    // =============================================================
    // CACHE MANAGEMENT
    // =============================================================
    public void setCacheActive(boolean active) {

        final ChatsCacheManager c = cache;
        final CacheLimits limits = c.poolSizes;

        // The flag is set before any acquire, so it stays set even if acquiring fails.
        c.active.set(active);

        // When activated, take up to half of each limit's worth of entries
        // out of the stream and list pools.
        if (active) {

            // Failures from acquire are swallowed and end the loops early.
            try {

                for (int i = 0, half = limits.streams / 2; i < half; i++) {
                    c.streamPool.acquire();
                }

                for (int i = 0, half = limits.lists / 2; i < half; i++) {
                    c.listPool.acquire();
                }

            } catch (Exception ignored) { }
        }
    }

    /**
     * Copies the cached list into a pooled list, applies each change in turn, and saves the result
     * unless it ended up empty.
     */
    public void insertChats(List<ChatChange> changes) {

        ChatResult result = cache.getChatsList();
        ArrayList<ChatsClass> localList = cache.obtainList();

        try {

            localList.addAll(result.chats);

            for (ChatChange change : changes) {

                // Changes whose chat has no receiver are skipped.
                String userId = change.chat.getUser_receiver();

                if (userId == null)
                    continue;

                int index = -1;

                // A linear scan finds the first entry for the same receiver.
                for (int i = 0, size = localList.size(); i < size; i++) {

                    String existingId = localList.get(i).getUser_receiver();

                    if (existingId != null && existingId.equals(userId)) {
                        index = i;
                        break;
                    }
                }

                // =========================
                // MODIFY / REMOVE / ADD
                // =========================
                if (change.changeType == DocumentChange.Type.MODIFIED ||
                        change.changeType == DocumentChange.Type.ADDED) {

                    // Removing the old entry first keeps one entry per receiver and lets the new
                    // date decide its position.
                    if (index >= 0) {
                        localList.remove(index);
                    }

                    // insertion sort + binary search (descending)
                    int lo = 0;
                    // Finds the first index whose date is older than the new one, so equal dates
                    // go after existing ones and null dates stay at the end. E.g. with [50,30,10]
                    // and new 30: mid 1 compares equal so lo=2, mid 2 is older so hi=2, and the
                    // chat goes in at index 2.
                    int hi = localList.size();

                    while (lo < hi) {

                        int mid = (lo + hi) >>> 1;

                        Timestamp midVal =
                                localList.get(mid).getUser_datesent();

                        Timestamp newVal =
                                change.chat.getUser_datesent();

                        // ---- COMPARE (descending) ----
                        int cmp;

                        if (midVal == null) {
                            cmp = (newVal == null) ? 0 : 1;
                        } else if (newVal == null) {
                            cmp = -1;
                        } else {
                            // Seconds decide first and nanoseconds only break ties.
                            cmp = Long.compare(newVal.getSeconds(), midVal.getSeconds());
                            if (cmp == 0) {
                                cmp = Integer.compare(newVal.getNanoseconds(), midVal.getNanoseconds());
                            }
                        }

                        if (cmp > 0) {
                            hi = mid;
                        } else {
                            lo = mid + 1;
                        }
                    }

                    localList.add(lo, change.chat);
                }

                else if (change.changeType == DocumentChange.Type.REMOVED) {

                    // Removing a receiver that is not in the list does nothing.
                    if (index >= 0) {
                        localList.remove(index);
                    }
                }
            }

            // If every entry was removed, nothing is saved.
            if (!localList.isEmpty()) {
                cache.saveChats(localList);
            }

        } finally {
            cache.recycleList(localList);
        }
    }

    /**
     * Returns null only for a null or empty receiver. A cached user supplies the name and image,
     * while message and unread always come from the chat.
     */
    public ChatItem toCachedChat(ChatsClass chatsClass) {

        String userId = chatsClass.getUser_receiver();
        String id = TextUtils.isEmpty(userId) ? null : userId.trim();

        if (id == null) return null;

        long unread = chatsClass.getUser_unread();

        String msg = chatsClass.getUser_message();
        String message = TextUtils.isEmpty(msg) ? "" : msg.trim();

        CachedUser cached = cache.getUser(id);

        if (cached != null) {

            ChatItem item =
                    new ChatItem(id, cached.name, cached.image, message, unread);

            // The cache is rewritten only when the message or unread count changed; a null cached
            // message always counts as changed.
            if (!message.equals(cached.message) || unread != cached.unread) {
                cacheChat(id, cached.name, cached.image, message, unread);
            }

            return item;
        }

        // Without a cached user, blank names become "Unknown User" and blank images become null.
        String userName = chatsClass.getUser_name();
        String name = TextUtils.isEmpty(userName) ? "Unknown User" : userName.trim();

        String imgUrl = chatsClass.getUser_image();
        String image = TextUtils.isEmpty(imgUrl) ? null : imgUrl.trim();

        ChatItem item = new ChatItem(id, name, image, message, unread);

        cacheChat(id, name, image, message, unread);

        return item;
    }

    public void cacheChat(String userId, String name,
                          String image, String message, long unread) {

        ChatsCacheManager c = cache;

        // An empty id or name, or a disabled cache, stores nothing.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(name)) return;
        if (c.disabled.get()) return;

        // Images of 10 characters or fewer are not kept
        if (TextUtils.isEmpty(image) || image.length() <= 10) {
            image = null;
        }

        CachedUser user = new CachedUser(name, image, message, unread, System.currentTimeMillis());

        if (TextUtils.isEmpty(userId)) return;
        if (!CachedUser.isValid(user)) return;
        if (c.disabled.get()) return;

        // The user id's hash selects the lock stripe
        int hash = userId.hashCode();

        AlertDialogBuilder stripes = c.lockStripes;
        // Masking gives an index from 0 to mask even for a negative hash, e.g. mask 15 and hash -7
        // give 9.
        int stripeIndex = hash & stripes.mask;

        ReentrantReadWriteLock.WriteLock stripe =
                ((ReentrantReadWriteLock[]) stripes.locks)[stripeIndex].writeLock();
        stripe.lock();

        try {
            // Errors from the LRU put are ignored, and the stripe is always unlocked in finally.
            c.userLruCache.put(userId, user);
        } catch (Exception ignored) {
        } finally {
            stripe.unlock();
        }

        // The same bytes go to native storage, a file, and the write queue as Base64 under "user_"
        // plus the id.
        byte[] snapshotBytes = user.toBytes();

        c.saveUserNative(userId, snapshotBytes);
        c.saveUserToFile(userId, snapshotBytes);

        c.enqueueWrite("user_" + userId,
                android.util.Base64.encodeToString(snapshotBytes, android.util.Base64.DEFAULT));
    }

    // =============================================================
    // RESET
    // =============================================================
    public void reset() {

        // Clears the cursors so the next buildQuery falls back to cached dates, restores the
        // default page size and releases the loading flag.
        synchronized (lock) {
            lastDocument = null;
            pendingCursor.set(null);
            pageSize = 20;
            loading.set(false);
        }
    }

    public void clearCache() {

        final ChatsCacheManager c = cache;

        ExecutorPool executor = AppExecutors.instance;

        ChatsCacheRunnable flushTask = c.flushRunnable;

        // Removing the posted flush before calling flushWrites directly leaves no delayed flush
        // queued.
        if (flushTask != null)
            ((Handler) executor.mainHandler).removeCallbacks(flushTask);

        c.flushWrites();

        ByteArrayOutputStream stream;
        ArrayList list;
        HashMap map;

        try {
            // Each loop runs until acquire returns null, resetting or clearing every pooled object
            // it takes.
            while ((stream = (ByteArrayOutputStream) c.streamPool.acquire()) != null) {
                stream.reset();
            }

            while ((list = (ArrayList) c.listPool.acquire()) != null) {
                list.clear();
            }

            while ((map = (HashMap) c.mapPool.acquire()) != null) {
                map.clear();
            }
        }
        catch (Exception ignored) {}

        DiskCache storage = c.mappedStorage;

        // Closing errors are ignored so the rest of the clearing still runs.
        if (storage != null) {
            try {
                storage.close();
            } catch (Exception ignored) {}
        }

        // Drops the in-memory chat list.
        c.cachedChats.set(null);

        // Drain the pending write buffer
        while (c.writeBuffer.poll() != null) { /* discard */ }
    }
}

/*
 * Keeps a per-account cache of the chat list and of user records across several storage layers,
 * tried from fastest to slowest. User records are looked up in an LRU cache guarded by striped
 * read-write locks, then a native store, a DiskCache file and a preferences file; a hit in a lower
 * layer is copied to the layers above it. The chat list lives in an AtomicReference, backed by the
 * DiskCache and a second preferences file as a compact binary record list. Preference writes are
 * not applied at once: enqueueWrite places them in a ring buffer and schedules flushRunnable with
 * a debounce, and flushWrites drains the buffer into one editor per preferences file. Pooled
 * streams, lists and maps, sized from device memory, cut allocation on these paths.
 */
package com.chat.chinadating.Chats;

import app.chat.handlers.AlertDialogBuilder;
import app.chat.handlers.LruCache2;
import app.chat.handlers.DispatchTask;

import app.config.CacheLimits;

import executors.ExecutorPool;

import ui.listeners.AppExecutors;

import com.google.firebase.Timestamp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.internal.A_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.chat.ChatsCacheRunnable;
import app.chat.DiskCache;
import app.chat.ChatResult;
import app.chat.CachedUser;
import storage.KeyValue;

import util.CacheUtils;

import app.messenger.MessengerIpcClient;

import pool.ObjectPool;

public final class ChatsCacheManager {
    public static final int NATIVE_FLAGS;
    /**
     * Key of the serialized chat list in both the DiskCache and the chat preferences. Its leading
     * 'c' routes it to chatPrefs when writes are flushed.
     */
    private static final String PREF_KEY_CHATS_LIST = "cached_chats_list";
    /**
     * Prefix of user keys in the DiskCache and the user preferences. Its leading 'u' routes such
     * keys to userPrefs in flushWrites.
     */
    private static final String PREF_PREFIX_USER = "user_";
    /**
     * Debounce timings and queue thresholds used by enqueueWrite; that method shows how the
     * pending count picks a delay.
     */
    private static final int WRITE_DEBOUNCE_DELAY_MS = 200;
    private static final int WRITE_DEBOUNCE_FAST_MS = 100;
    private static final int WRITE_DEBOUNCE_SLOW_MS = 400;
    private static final int WRITE_IMMEDIATE_THRESHOLD = 3;
    private static final int WRITE_MAX_QUEUE_SIZE = 5;
    private static final int WRITE_RAPID_TIME_MS = 600;
    /**
     * Latest chat list. saveChats stores an unmodifiable list here, and getChatsList hands out
     * mutable copies.
     */
    public final AtomicReference cachedChats = new AtomicReference();
    public final CountDownLatch loadedLatch = new CountDownLatch(1);
    /**
     * Turned off for good once a native call throws UnsatisfiedLinkError or SecurityException;
     * after that the native layer is skipped.
     */
    public volatile boolean nativeEnabled = true;
    /**
     * Once set, file writes are skipped and enqueueWrite posts flushes at once, without debounce.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicBoolean active = new AtomicBoolean(false);
    /**
     * Ring buffer of pending KeyValue writes, filled by enqueueWrite and drained by flushWrites.
     */
    public final MessengerIpcClient writeBuffer = new MessengerIpcClient(8, (byte) 0);
    /**
     * Writes queued but not yet drained; enqueueWrite bases its debounce on this count.
     */
    public final AtomicInteger pendingWrites = new AtomicInteger(0);
    /**
     * Time of the first write of the current batch, set when pendingWrites goes from 0 to 1.
     */
    public volatile long lastWriteTime = 0L;
    public final ChatsCacheRunnable flushRunnable = new ChatsCacheRunnable(this, 0);
    /**
     * Lock stripes for userLruCache: a key's hashCode masked with mask selects one read-write
     * lock, so keys on different stripes do not block each other.
     */
    public final AlertDialogBuilder lockStripes = new AlertDialogBuilder(11, (byte) 0);
    public final ReentrantLock listLock = new ReentrantLock();
    /**
     * Chat-list saves since the last copy went to preferences while the mapped file worked; only
     * touched under listLock.
     */
    public int unflushedCount = 0;
    public final String accountKey;
    /**
     * While this shared flag is true, getUser returns null without touching any layer.
     */
    public final AtomicBoolean disabled;
    /**
     * The reference is weak, so the Context is not kept alive; flushWrites discards its batch once
     * the Context is gone.
     */
    public final WeakReference contextRef;
    public final CacheLimits poolSizes;
    public final LruCache2 userLruCache;
    public final ObjectPool streamPool;
    public final ObjectPool listPool;
    public final ObjectPool mapPool;
    public final SharedPreferences userPrefs;
    public final SharedPreferences chatPrefs;
    public final DiskCache mappedStorage;

    static {
        NATIVE_FLAGS = 0;
        try {
            // A missing or failing library is ignored here. The first native call then throws
            // UnsatisfiedLinkError, which turns nativeEnabled off.
            System.loadLibrary("chats-native");
        } catch (Throwable th) {
        }
    }

    public ChatsCacheManager(String str, Context context, AtomicBoolean atomicBoolean) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        this.accountKey = str;
        this.disabled = atomicBoolean;
        this.contextRef = new WeakReference(context);
        CacheLimits cacheLimits = new CacheLimits(0);
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        int streams = 16;
        int lists = 8;
        int maps = 2;
        // Pool sizes grow with the device's total memory.
        if (activityManager != null) {
            try {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // Example: 3072 MB of total memory gives tier 3, so streams = min(48, 32) = 32,
                // lists = min(24, 16) = 16 and maps = min(6, 4) = 4. Tier 1 gives 16, 8 and 2, the
                // same as the defaults kept when ActivityManager is missing or the query fails.
                long totalMb = memoryInfo.totalMem / 1048576L;
                int tier;
                if (totalMb <= 1024L) {
                    tier = 1;
                } else if (totalMb <= 2048L) {
                    tier = 2;
                } else if (totalMb <= 4096L) {
                    tier = 3;
                } else {
                    tier = 4;
                }
                streams = Math.min(tier * 16, 32);
                lists = Math.min(tier * 8, 16);
                Math.min(tier * 6, 12);
                Math.min(tier * 4, 8);
                maps = Math.min(tier * 2, 4);
            } catch (Exception e) {
            }
        }
        cacheLimits.streams = streams;
        cacheLimits.lists = lists;
        cacheLimits.maps = maps;
        this.poolSizes = cacheLimits;
        this.userLruCache = new LruCache2(5, (byte) 0);
        this.streamPool = new ObjectPool(this.poolSizes.streams);
        this.listPool = new ObjectPool(this.poolSizes.lists);
        this.mapPool = new ObjectPool(this.poolSizes.maps);
        this.userPrefs = CacheUtils.getPrefs("user_cache_", str, context, 0);
        this.chatPrefs = CacheUtils.getPrefs("chat_cache_", str, context, 0);
        DiskCache mappedKeyValueCache = null;
        try {
            File file = new File(context.getCacheDir(), "chats_mmap");
            // If the chats_mmap directory cannot be created, the file goes directly in the cache
            // directory. If opening the DiskCache throws, mappedStorage stays null and every file
            // step in this class is skipped.
            if (!file.exists() && !file.mkdirs()) {
                file = context.getCacheDir();
            }
            mappedKeyValueCache = new DiskCache(new File(file, "chats_" + str + ".bin").getPath());
        } catch (Exception e) {
        }
        this.mappedStorage = mappedKeyValueCache;
        CacheLimits limits = this.poolSizes;
        try {
            // The pools are filled to their size up front, so early acquire calls can find ready
            // objects.
            for (int i = 0; i < limits.streams; i++) {
                this.streamPool.release(new ByteArrayOutputStream(4096));
            }
            for (int i = 0; i < limits.lists; i++) {
                this.listPool.release(new ArrayList(30));
            }
            for (int i = 0; i < limits.maps; i++) {
                this.mapPool.release(new HashMap(32));
            }
        } catch (Exception e) {
        }
        AppExecutors.instance.execute(new ChatsCacheRunnable(this, 1), 5);
    }

    /**
     * Reads one record in the order writeChat writes it: seconds, nanoseconds, sender, receiver,
     * message, unread count, image, name. Empty strings come back as null, and seconds of 0 or
     * less give a null timestamp, matching how writeChat stores nulls.
     */
    public static ChatsClass readChat(DataInputStream dataInputStream) throws IOException {
        long seconds = dataInputStream.readLong();
        int nanos = dataInputStream.readInt();
        Timestamp timestamp = seconds > 0L ? new Timestamp(seconds, nanos) : null;
        String sender = dataInputStream.readUTF();
        String receiver = dataInputStream.readUTF();
        String message = dataInputStream.readUTF();
        long unread = dataInputStream.readLong();
        String image = dataInputStream.readUTF();
        String name = dataInputStream.readUTF();
        return new ChatsClass(timestamp, sender.isEmpty() ? null : sender, receiver.isEmpty() ? null : receiver,
                message.isEmpty() ? null : message, Long.valueOf(unread), image.isEmpty() ? null : image,
                name.isEmpty() ? null : name);
    }

    /**
     * Layout is an int count followed by that many records. Returns null for null or empty input,
     * for a count outside 0 to 5000, or for a failure before the loop, such as fewer than four
     * bytes. A record that fails mid-list ends the loop but keeps the earlier ones, so a list of
     * 10 whose sixth record is cut yields 5 chats.
     */
    public static ArrayList parseChatList(byte[] bArr) {
        if (bArr != null && bArr.length != 0) {
            try {
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArr));
                int count = dataInputStream.readInt();
                if (count >= 0 && count <= 5000) {
                    ArrayList arrayList = new ArrayList(count);
                    for (int i = 0; i < count; i++) {
                        try {
                            arrayList.add(readChat(dataInputStream));
                        } catch (Exception e) {
                            // Keep the chats read so far.
                            break;
                        }
                    }
                    dataInputStream.close();
                    return arrayList;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Null fields are written as 0 or an empty string, so they read back as null; after a round
     * trip an empty string and null cannot be told apart.
     */
    public static void writeChat(ChatsClass chatsClass, DataOutputStream dataOutputStream) throws IOException {
        Timestamp user_datesent = chatsClass.getUser_datesent();
        dataOutputStream.writeLong(user_datesent != null ? user_datesent.getSeconds() : 0L);
        dataOutputStream.writeInt(user_datesent != null ? user_datesent.getNanoseconds() : 0);
        dataOutputStream.writeUTF(chatsClass.getUser_sender() != null ? chatsClass.getUser_sender() : "");
        dataOutputStream.writeUTF(chatsClass.getUser_receiver() != null ? chatsClass.getUser_receiver() : "");
        dataOutputStream.writeUTF(chatsClass.getUser_message() != null ? chatsClass.getUser_message() : "");
        dataOutputStream.writeLong(chatsClass.getUser_unread());
        dataOutputStream.writeUTF(chatsClass.getUser_image() != null ? chatsClass.getUser_image() : "");
        dataOutputStream.writeUTF(chatsClass.getUser_name() != null ? chatsClass.getUser_name() : "");
    }

    /**
     * Returns null for null or empty bytes, bytes CachedUser cannot parse, or a user that fails
     * isValid. Otherwise it returns an A_2 built from the parsed user and the given bytes.
     */
    public static A_2 parseUser(byte[] bArr) {
        A_2 entry = null;
        if (bArr != null && bArr.length != 0) {
            try {
                CachedUser user = CachedUser.parse(bArr);
                if (CachedUser.isValid(user)) {
                    entry = new A_2(6, user, bArr, false);
                }
            } catch (Exception e) {
            }
        }
        return entry;
    }

    /**
     * Takes a list from listPool, or makes one with capacity 30 when the pool is empty; the list
     * is cleared either way. recycleList returns it to the pool.
     */
    public final ArrayList obtainList() {
        ArrayList arrayList = (ArrayList) this.listPool.acquire();
        if (arrayList == null) {
            arrayList = new ArrayList(30);
        }
        arrayList.clear();
        return arrayList;
    }

    /**
     * Drains every queued write into a pooled map, so a key queued twice keeps only its last
     * value. It then lowers pendingWrites by the number drained instead of resetting it, so writes
     * enqueued meanwhile stay counted.
     */
    public final void flushWrites() {
        AtomicInteger pending = this.pendingWrites;
        if (pending.get() == 0) {
            return;
        }
        ObjectPool pool = this.mapPool;
        HashMap map = (HashMap) pool.acquire();
        if (map == null) {
            map = new HashMap(32);
        }
        map.clear();
        int drained = 0;
        while (true) {
            KeyValue write = (KeyValue) this.writeBuffer.poll();
            if (write == null) {
                break;
            }
            map.put(write.key, write.value);
            drained++;
        }
        pending.addAndGet(-drained);
        // If the Context has been collected, the drained writes are discarded.
        if (!map.isEmpty() && this.contextRef.get() != null) {
            try {
                SharedPreferences.Editor userEditor = this.userPrefs.edit();
                SharedPreferences.Editor chatEditor = this.chatPrefs.edit();
                // Keys starting with 'u' belong to the user prefs, 'c' to the chat prefs.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    // Keys starting with any other character are dropped. Example:
                    // cached_chats_list goes to chatPrefs, and user_ keys go to userPrefs.
                    if (((String) entry.getKey()).charAt(0) == 'u') {
                        userEditor.putString((String) entry.getKey(), (String) entry.getValue());
                        continue;
                    }
                    if (((String) entry.getKey()).charAt(0) == 'c') {
                        chatEditor.putString((String) entry.getKey(), (String) entry.getValue());
                    }
                }
                // apply() updates each preferences file in memory at once and writes it to disk in
                // the background.
                userEditor.apply();
                chatEditor.apply();
            } catch (Exception e) {
            }
        }
        // The map is cleared before it goes back to the pool, so stale entries are not handed out.
        map.clear();
        try {
            pool.release(map);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the LRU cache under the stripe's read lock. On a miss it tries the native store, the
     * mapped file and the user preferences, all outside any lock, so slow reads do not block other
     * threads. A mapped-file hit is saved to the native store, and a preferences hit is saved to
     * both the native store and the file. A native hit is not rewritten.
     */
    public final CachedUser getUser(String str) {
        if (TextUtils.isEmpty(str) || this.disabled.get()) {
            return null;
        }
        AlertDialogBuilder stripes = this.lockStripes;
        int stripe = str.hashCode() & stripes.mask;
        ReentrantReadWriteLock.ReadLock readLock = ((ReentrantReadWriteLock[]) stripes.locks)[stripe].readLock();
        readLock.lock();
        CachedUser cachedUser;
        try {
            cachedUser = (CachedUser) this.userLruCache.get(str);
        } finally {
            readLock.unlock();
        }
        if (cachedUser != null) {
            return cachedUser;
        }
        // Lookup order: native store, mapped file, shared preferences.
        CachedUser loadedUser = null;
        if (this.nativeEnabled) {
            try {
                byte[] userNative = getUserNative(this.accountKey, str);
                if (userNative != null && userNative.length > 0) {
                    CachedUser parsed = CachedUser.parse(userNative);
                    if (CachedUser.isValid(parsed)) {
                        loadedUser = parsed;
                    }
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                // A missing library or a denied call turns the native layer off for all later
                // calls; other failures only skip it this time.
                this.nativeEnabled = false;
            } catch (Exception e) {
            }
        }
        byte[] bytes = null;
        boolean storeNative = false;
        boolean storeMapped = false;
        if (loadedUser == null) {
            A_2 entry;
            if (this.mappedStorage != null) {
                try {
                    entry = parseUser(this.mappedStorage.read(PREF_PREFIX_USER.concat(str)));
                } catch (Exception e) {
                    entry = null;
                }
            } else {
                entry = null;
            }
            if (entry != null) {
                loadedUser = (CachedUser) entry.b;
                bytes = (byte[]) entry.c;
            }
            // Reaching this line means the native store had no valid entry, so a later hit is
            // copied into it.
            storeNative = true;
        }
        if (loadedUser == null) {
            A_2 entry;
            try {
                String encoded = this.userPrefs.getString(PREF_PREFIX_USER.concat(str), null);
                if (encoded != null) {
                    // Preferences hold the bytes as Base64 text. A decoding or parsing failure
                    // counts as a miss.
                    entry = parseUser(Base64.decode(encoded, 0));
                } else {
                    entry = null;
                }
            } catch (Exception e) {
                entry = null;
            }
            if (entry != null) {
                loadedUser = (CachedUser) entry.b;
                bytes = (byte[]) entry.c;
            }
            storeMapped = true;
        }
        if (loadedUser == null) {
            return null;
        }
        AlertDialogBuilder writeStripes = this.lockStripes;
        int writeStripe = str.hashCode() & writeStripes.mask;
        ReentrantReadWriteLock.WriteLock writeLock = ((ReentrantReadWriteLock[]) writeStripes.locks)[writeStripe].writeLock();
        writeLock.lock();
        try {
            // Another thread may have cached this user while the layers were being read. In that
            // case its entry wins, and this load is not written anywhere.
            CachedUser existing = (CachedUser) this.userLruCache.get(str);
            if (existing != null) {
                return existing;
            }
            this.userLruCache.put(str, loadedUser);
        } finally {
            writeLock.unlock();
        }
        if (storeNative) {
            // The user is serialized again only when the layer that supplied it gave no raw bytes.
            if (bytes == null) {
                bytes = loadedUser.toBytes();
            }
            saveUserNative(str, bytes);
            if (storeMapped) {
                saveUserToFile(str, bytes);
            }
        }
        return loadedUser;
    }

    /**
     * Tries the in-memory list, then the mapped file, then the chat preferences. The first
     * non-empty result is cached in memory and returned as a fresh mutable copy with a true flag,
     * and a preferences hit is also written back to the mapped file. An empty stored list counts
     * as a miss. Finding nothing, or any exception, gives an empty list with a false flag.
     */
    public final ChatResult getChatsList() {
        try {
            List list = (List) this.cachedChats.get();
            if (list != null && !list.isEmpty()) {
                ArrayList copy = new ArrayList(list);
                System.currentTimeMillis();
                return new ChatResult(copy, true);
            }
            List storedList = null;
            if (this.mappedStorage != null) {
                try {
                    byte[] stored = this.mappedStorage.read(PREF_KEY_CHATS_LIST);
                    if (stored != null && stored.length > 0) {
                        storedList = parseChatList(stored);
                    }
                } catch (Exception e) {
                }
            }
            if (storedList != null && !storedList.isEmpty()) {
                this.cachedChats.set(storedList);
                ArrayList copy = new ArrayList(storedList);
                System.currentTimeMillis();
                return new ChatResult(copy, true);
            }
            String encoded = this.chatPrefs.getString(PREF_KEY_CHATS_LIST, null);
            if (encoded != null) {
                byte[] bytes = Base64.decode(encoded, 0);
                ArrayList prefsList = parseChatList(bytes);
                if (prefsList != null && !prefsList.isEmpty()) {
                    this.cachedChats.set(prefsList);
                    if (this.mappedStorage != null && !this.closed.get()) {
                        try {
                            this.mappedStorage.write(PREF_KEY_CHATS_LIST, bytes);
                        } catch (Exception e) {
                        }
                    }
                    ArrayList copy = new ArrayList(prefsList);
                    System.currentTimeMillis();
                    return new ChatResult(copy, true);
                }
            }
            ArrayList empty = new ArrayList();
            System.currentTimeMillis();
            return new ChatResult(empty, false);
        } catch (Exception e) {
            ArrayList empty = new ArrayList();
            System.currentTimeMillis();
            return new ChatResult(empty, false);
        }
    }

    public final void saveUserToFile(String str, byte[] bArr) {
        DiskCache storage = this.mappedStorage;
        // Skipped when there is no DiskCache, after close, or for null bytes; write errors are
        // ignored.
        if (storage != null && !this.closed.get() && bArr != null) {
            try {
                storage.write(PREF_PREFIX_USER + str, bArr);
            } catch (Exception e) {
            }
        }
    }

    public final void saveUserNative(String str, byte[] bArr) {
        // Same fallback as getUser: a link or security failure switches the native layer off.
        if (this.nativeEnabled && bArr != null) {
            try {
                cacheUserNative(this.accountKey, str, bArr);
            } catch (UnsatisfiedLinkError | SecurityException e) {
                this.nativeEnabled = false;
            } catch (Exception e) {
            }
        }
    }

    public final void recycleList(ArrayList arrayList) {
        arrayList.clear();
        try {
            // If release throws, the cleared list is simply dropped.
            this.listPool.release(arrayList);
        } catch (Exception e) {
        }
    }

    /**
     * Queues one preference write and schedules a flush with a delay chosen from pendingWrites.
     * Example: the first write sets lastWriteTime and waits 400 ms. A second write within 600 ms
     * cancels that flush and waits 200 ms, and the third and fourth wait 100 ms. The fifth write,
     * a second write after more than 600 ms, or any write after close posts the flush at once.
     */
    public final void enqueueWrite(String key, String value) {
        MessengerIpcClient buffer = this.writeBuffer;
        KeyValue write = new KeyValue(key, value);
        AtomicLong writeIndex;
        long current;
        long next;
        AtomicReference[] slots;
        // Reserve a slot in the ring buffer; retry later when it is full.
        do {
            writeIndex = (AtomicLong) buffer.counter;
            current = writeIndex.get();
            next = current + 1L;
            // Occupancy is next minus the counter held in buffer.pool. When it exceeds the slot
            // count, the buffer is full.
            long size = next - ((AtomicLong) buffer.pool).get();
            slots = (AtomicReference[]) buffer.items;
            if (size > slots.length) {
                AppExecutors.instance.execute(new DispatchTask(this, key, value, 19), 2);
                return;
            }
        } while (!writeIndex.compareAndSet(current, next));
        // The index is masked into the slot array, so positions wrap around.
        slots[(int) (buffer.mask & current)].set(write);
        int count = this.pendingWrites.incrementAndGet();
        long now = System.currentTimeMillis();
        if (count == 1) {
            this.lastWriteTime = now;
        } else {
            // The flush already posted is cancelled, so the scheduling below sets a fresh delay.
            ExecutorPool scheduler = AppExecutors.instance;
            ChatsCacheRunnable runnable = this.flushRunnable;
            if (runnable != null) {
                ((Handler) scheduler.mainHandler).removeCallbacks(runnable);
            }
        }
        if (!this.closed.get() && count < WRITE_MAX_QUEUE_SIZE) {
            if (count >= WRITE_IMMEDIATE_THRESHOLD) {
                AppExecutors.instance.postDelayed(this.flushRunnable, WRITE_DEBOUNCE_FAST_MS);
                return;
            }
            if (now - this.lastWriteTime <= WRITE_RAPID_TIME_MS) {
                AppExecutors.instance.postDelayed(this.flushRunnable, count == 2 ? WRITE_DEBOUNCE_DELAY_MS : WRITE_DEBOUNCE_SLOW_MS);
                return;
            }
        }
        AppExecutors.instance.post(this.flushRunnable);
    }

    /**
     * Writes an int count and then each chat with writeChat into a pooled stream. toByteArray
     * returns a copy, so the stream can go back to the pool in finally. Any failure, such as a
     * null element, gives null.
     */
    public final byte[] serializeChats(List list) {
        ObjectPool objectPool = this.streamPool;
        ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) objectPool.acquire();
        if (byteArrayOutputStream == null) {
            byteArrayOutputStream = new ByteArrayOutputStream(4096);
        } else {
            byteArrayOutputStream.reset();
        }
        try {
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(list.size());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                writeChat((ChatsClass) it.next(), dataOutputStream);
            }
            dataOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                objectPool.release(byteArrayOutputStream);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces the cached list and persists it under listLock, so saves run one at a time and
     * unflushedCount stays consistent. A null element makes requireNonNull throw before the cache
     * changes.
     */
    public final void saveChats(ArrayList arrayList) {
        ReentrantLock lock = this.listLock;
        lock.lock();
        try {
            ArrayList copy = new ArrayList(arrayList.size());
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                copy.add(Objects.requireNonNull(it.next()));
            }
            List unmodifiableList = Collections.unmodifiableList(copy);
            this.cachedChats.set(unmodifiableList);
            byte[] serialized = serializeChats(unmodifiableList);
            // When serialization fails, the memory copy is already updated but nothing is
            // persisted.
            if (serialized == null) {
                return;
            }
            boolean written = false;
            if (this.mappedStorage != null && !this.closed.get()) {
                try {
                    this.mappedStorage.write(PREF_KEY_CHATS_LIST, serialized);
                    written = true;
                } catch (Exception e) {
                }
            }
            // Shared preferences get a copy when the mapped file failed or on every tenth save.
            if (!written || ++this.unflushedCount >= 10) {
                // Example: with the file working, saves 1 to 9 only raise the counter, and the
                // tenth queues a Base64 copy and resets it to 0. A failed file write queues the
                // copy without touching the counter.
                enqueueWrite(PREF_KEY_CHATS_LIST, Base64.encodeToString(serialized, 0));
                if (written) {
                    this.unflushedCount = 0;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Native storage is keyed by account and user id. Both native calls throw UnsatisfiedLinkError
     * if the library was not loaded.
     */
    private native void cacheUserNative(String accountKey, String userId, byte[] data);

    private native byte[] getUserNative(String accountKey, String userId);
}

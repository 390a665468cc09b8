package app.chat.handlers;

import app.chat.OffsetQueue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * R8-merged holder, told apart by kind:
 * (int kind, byte): 0 Privacy/Notification settings and 10 ProfileEditActivity = per-key lock stripes (lock(hash));
 * 5 = the chats cache's user LRU map (get/put);
 * (char, int kind): 6 = the free-slot table of the chats' mapped file, sorted by record size (count, sizes, buckets).
 */
public final class LruCache2 {
    static final int MAX_USERS = 200;

    public final int kind;
    public final ReentrantLock[] stripes;
    public final LinkedHashMap map;
    public int count;
    public Object sizes;
    public Object buckets;

    public LruCache2(int kind, byte unused) {
        this.kind = kind;
        if (kind == 5) {
            this.map = new LinkedHashMap(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry eldest) {
                    return size() > MAX_USERS;
                }
            };
            this.stripes = null;
        } else {
            this.map = null;
            this.stripes = new ReentrantLock[16];
            for (int i = 0; i < 16; i++) this.stripes[i] = new ReentrantLock();
        }
    }

    public LruCache2(char unused, int kind) {
        this.kind = kind;
        this.map = null;
        this.stripes = null;
    }

    // lock stripes: the lock of a key's hash, held until the returned CacheLock is closed
    public final CacheLock lock(int hash) {
        ReentrantLock l = stripes[(hash ^ (hash >>> 16)) & 15];
        l.lock();
        return new CacheLock(l);
    }

    // LRU map
    public final synchronized Object get(Object key) {
        return map.get(key);
    }

    public final synchronized Object put(Object key, Object value) {
        return map.put(key, value);
    }

    // free-slot table: drop entry i
    public final void removeAt(int i) {
        int[] s = (int[]) sizes;
        OffsetQueue[] b = (OffsetQueue[]) buckets;
        System.arraycopy(s, i + 1, s, i, count - i - 1);
        System.arraycopy(b, i + 1, b, i, count - i - 1);
        count--;
        b[count] = null;
    }

    // free-slot table: the queue of freed offsets of records of this size (added in size order when missing)
    public final OffsetQueue bucketFor(int size) {
        int[] s = (int[]) sizes;
        OffsetQueue[] b = (OffsetQueue[]) buckets;
        int lo = 0, hi = count - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (s[mid] < size) lo = mid + 1;
            else if (s[mid] > size) hi = mid - 1;
            else return b[mid];
        }
        if (count == s.length) {
            int[] grownSizes = new int[s.length * 2];
            OffsetQueue[] grownBuckets = new OffsetQueue[s.length * 2];
            System.arraycopy(s, 0, grownSizes, 0, count);
            System.arraycopy(b, 0, grownBuckets, 0, count);
            sizes = s = grownSizes;
            buckets = b = grownBuckets;
        }
        System.arraycopy(s, lo, s, lo + 1, count - lo);
        System.arraycopy(b, lo, b, lo + 1, count - lo);
        OffsetQueue bucket = new OffsetQueue();
        s[lo] = size;
        b[lo] = bucket;
        count++;
        return bucket;
    }
}

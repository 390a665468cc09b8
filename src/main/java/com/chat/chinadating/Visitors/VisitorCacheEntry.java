/*
 * Holds one cached visitor, its visit time and a byte form of both, built once in the constructor.
 * The byte form is written through Java serialization as a long (the visit time in epoch
 * milliseconds, or 0 when there is none) followed by the visitor object. fromBytes reads that same
 * layout back and builds a new entry, which serializes again. isValid lets callers drop entries
 * whose serialization failed or whose key is empty.
 */
package com.chat.chinadating.Visitors;

import com.google.firebase.Timestamp;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public final class VisitorCacheEntry {
    public final String key;
    public final VisitorsClass visitor;
    public final Timestamp timestamp;
    public final byte[] serialized;

    public VisitorCacheEntry(String key, VisitorsClass visitor, Timestamp timestamp, VisitorsCacheManager cacheManager) {
        this.key       = key;
        this.visitor   = visitor;
        this.timestamp = timestamp;
        // Serialization happens here, once per entry. A failure gives an empty array instead of
        // throwing, and isValid then rejects the entry.
        this.serialized = serializeWithPool(visitor, timestamp, cacheManager);
    }

    private static byte[] serializeWithPool(VisitorsClass visitor, Timestamp timestamp,
                                             VisitorsCacheManager cacheManager) {
        ByteArrayOutputStream bos = null;
        try {
            // Acquire a pooled stream to reduce per-item allocations
            bos = (ByteArrayOutputStream) cacheManager.streamPool.acquire();
            // An empty pool yields null, so a fresh 2048-byte stream is made. A pooled stream is
            // reset so bytes from its previous use do not leak into this entry.
            if (bos == null) bos = new ByteArrayOutputStream(2048);
            else bos.reset();

            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeLong(timestamp != null ? timestamp.toDate().getTime() : 0L);
            os.writeObject(visitor);
            os.flush();

            // toByteArray returns a copy of the buffer, so handing the stream back to the pool in
            // finally cannot change the returned array.
            return bos.toByteArray();
        } catch (Exception ignored) {
            return new byte[0];
        } finally {
            if (bos != null) {
                try { cacheManager.streamPool.release(bos); } catch (Exception ignored) {}
            }
        }
    }

    public static VisitorCacheEntry fromBytes(String key, byte[] data, VisitorsCacheManager cacheManager) {
        // Arrays shorter than 12 bytes are rejected before any parsing is tried.
        if (data == null || data.length < 12) return null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream oos = new ObjectInputStream(bis);
            long timestampMs = oos.readLong();
            // Mirrors the writer: a null time is written as 0L and read back as null, so null → 0
            // → null round-trips.
            Timestamp timestamp = timestampMs > 0 ? new Timestamp(new Date(timestampMs)) : null;
            VisitorsClass visitor = (VisitorsClass) oos.readObject();
            visitor.setVisit_on(timestamp);

            if (visitor == null || TextUtils.isEmpty(key)) return null;
            return new VisitorCacheEntry(key, visitor, timestamp, cacheManager);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValid(VisitorCacheEntry entry) {
        return entry != null &&
                entry.visitor != null &&
                !TextUtils.isEmpty(entry.key) &&
                entry.serialized != null &&
                entry.serialized.length > 0;
    }
}

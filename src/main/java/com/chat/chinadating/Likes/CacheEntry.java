/*
 * Holds one cached likes record along with a byte form of it. The constructor writes a millisecond
 * timestamp and then the LikesClass object into a ByteArrayOutputStream borrowed from the
 * manager's pool. deserialize reads that same layout back and rebuilds the entry. isValid rejects
 * entries whose serialization failed.
 */
package com.chat.chinadating.Likes;

import com.google.firebase.Timestamp;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * Simple value type used by LikesCacheManager.
 */
public final class CacheEntry {
    public final String key;
    public final LikesClass likes;
    public final Timestamp timestamp;
    /**
     * Never null, but empty when serialization threw, including when the pool itself failed;
     * isValid rejects such entries.
     */
    public final byte[] bytes;

    public CacheEntry(String key, LikesClass element, Timestamp timestamp, LikesCacheManager manager) {
        this.key = key;
        this.likes = element;
        this.timestamp = timestamp;

        byte[] serialized = new byte[0];
        java.io.ByteArrayOutputStream out = null;
        try {
            out = (ByteArrayOutputStream) manager.byteStreamPool.acquire();
            if (out == null) out = new java.io.ByteArrayOutputStream(2048);
            else out.reset();

            ObjectOutputStream oos = new ObjectOutputStream(out);
            // A null timestamp is written as 0, and deserialize turns any value of 0 or less back
            // into null.
            long time = 0;
            if (timestamp != null) time = timestamp.toDate().getTime();
            oos.writeLong(time);
            oos.writeObject(likes);
            oos.flush();
            // The byte copy is taken before the finally block returns the stream to the pool, so
            // later reuse of that buffer does not touch it.
            serialized = out.toByteArray();
        } catch (Exception ignored) {
        } finally {
            if (out != null) {
                try {
                    manager.byteStreamPool.release(out);
                } catch (Exception ignored2) {}
            }
        }
        this.bytes = serialized;
    }

    public static CacheEntry deserialize(String key, byte[] bytes, LikesCacheManager manager) {
        // Input shorter than 12 bytes is rejected without parsing; a read, class or cast failure
        // also gives null.
        if (bytes == null || bytes.length < 12) return null;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);

            long timestampMs = ois.readLong();
            Timestamp timestamp = timestampMs > 0 ? new Timestamp(new Date(timestampMs)) : null;

            LikesClass element = (LikesClass) ois.readObject();
            if (element == null || TextUtils.isEmpty(key)) {
                return null;
            }
            // The entry is rebuilt through the constructor, so its bytes are serialized again
            // rather than taken from the input array.
            return new CacheEntry(key, element, timestamp, manager);

        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean isValid(CacheEntry entry) {
        return entry != null &&
                entry.likes != null &&
                !TextUtils.isEmpty(entry.key) &&
                entry.bytes != null &&
                entry.bytes.length > 0;
    }
}

/*
 * Holds one cached love with a byte form made by Java serialization: an epoch-millis long followed
 * by the LovesClass object. The constructor writes through a stream borrowed from the manager's
 * pool and returns it afterwards; fromBytes reads the same layout back into a new entry, and
 * isValid checks that an entry has every part, including non-empty bytes.
 */
package com.chat.chinadating.Loves;

import android.text.TextUtils;

import com.google.firebase.Timestamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * Cached love entry together with its serialized form.
 */
public final class LovesCacheEntry {
    public final String loveId;
    public final LovesClass love;
    public final Timestamp updatedAt;
    public final byte[] serialized;

    public LovesCacheEntry(final String loveId, final LovesClass love, final Timestamp updatedAt, final LovesCacheManager manager) {
        this.loveId = loveId;
        this.love = love;
        this.updatedAt = updatedAt;
        ByteArrayOutputStream bos = null;
        // Stays empty if serialization fails, which makes isValid reject the entry.
        byte[] result = new byte[0]; // Default for error case

        try {
            bos = (ByteArrayOutputStream) manager.streamPool.acquire();
            if (bos == null) {
                // A new 2048-byte buffer is used when the pool gives none; a pooled one is reset
                // so earlier bytes don't end up in this entry.
                bos = new ByteArrayOutputStream(2048);
            } else {
                bos.reset();
            }

            ObjectOutputStream oos = new ObjectOutputStream(bos);

            // Store updatedAt as epoch millis
            final long timestamp = updatedAt != null ? updatedAt.toDate().getTime() : 0L;
            // A missing date is stored as 0, which fromBytes reads back as no date.
            oos.writeLong(timestamp);
            oos.writeObject(love);
            oos.flush();

            result = bos.toByteArray();
        } catch (final Exception e) {
            // Keep empty array on error
        } finally {
            if (bos != null) {
                try {
                    // The stream goes back to the pool whether or not writing succeeded.
                    manager.streamPool.release(bos);
                } catch (final Exception ignored) {
                }
            }
        }

        this.serialized = result;
    }

    /**
     * Rebuilds an entry from its serialized form.
     */
    public static LovesCacheEntry fromBytes(final String id, final byte[] data, final LovesCacheManager manager) {
        if (data == null || data.length < 12) { // Minimum size check
            return null;
        }

        try {
            final ByteArrayInputStream bis = new ByteArrayInputStream(data);
            final ObjectInputStream ois = new ObjectInputStream(bis);

            // Read timestamp and convert back
            final long timestamp = ois.readLong();
            // Only positive values become a Timestamp; 0, as written for a missing date, comes
            // back null.
            final Timestamp updatedAt = timestamp > 0 ? new Timestamp(new Date(timestamp)) : null;
            final LovesClass love = (LovesClass) ois.readObject();
            // The decoded love gets the stored time as its likes_on, so love and entry carry the
            // same time.
            love.setLikes_on(updatedAt);

            // The entry is rebuilt through the constructor, so its bytes are serialized afresh
            // rather than reusing the input; any read failure, such as a class that doesn't match,
            // returns null.
            return love != null && !TextUtils.isEmpty(id) ?
                    new LovesCacheEntry(id, love, updatedAt, manager) : null;
        } catch (final Exception e) {
            return null;
        }
    }

    // Checks that the entry is complete
    public static boolean isValid(final LovesCacheEntry entry) {
        return entry != null &&
                entry.love != null &&
                !TextUtils.isEmpty(entry.loveId) &&
                entry.serialized != null &&
                entry.serialized.length > 0;
    }
}

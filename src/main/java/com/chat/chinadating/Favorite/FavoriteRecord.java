/*
 * Pairs a favorite with its id and save time and encodes both into a byte array at construction: a
 * long of epoch milliseconds, 0 when there is no time, then the serialized object. deserialize
 * reads that layout back and rebuilds the record through the same constructor, so the bytes are
 * encoded again. isValid rejects records whose encoding failed.
 */
package com.chat.chinadating.Favorite;

import com.google.firebase.Timestamp;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public final class FavoriteRecord {
    public final String id;
    public final FavoritesClass favorite;
    public final Timestamp savedAt;
    public final byte[] serialized;

    public FavoriteRecord(String id, FavoritesClass favorite, Timestamp storedAt, FavoritesCacheManager store) {
        this.id = id;
        this.favorite = favorite;
        this.savedAt = storedAt;
        ByteArrayOutputStream bos = null;
        byte[] encoded;
        try {
            // A buffer from the pool is reset before reuse; when the pool returns null, a new one
            // sized for 2048 bytes is made.
            ByteArrayOutputStream reused = store.byteBufferPool.acquire();
            if (reused == null) {
                bos = new ByteArrayOutputStream(2048);
            } else {
                reused.reset();
                bos = reused;
            }
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            long timestamp = storedAt != null ? storedAt.toDate().getTime() : 0L;
            oos.writeLong(timestamp);
            oos.writeObject(favorite);
            oos.flush();
            encoded = bos.toByteArray();
        } catch (Exception e) {
            // Any encoding failure leaves an empty array, which isValid then rejects.
            encoded = new byte[0];
        } finally {
            if (bos != null) {
                try {
                    // The buffer goes back to the pool only after toByteArray has copied its
                    // contents out.
                    store.byteBufferPool.release(bos);
                } catch (Exception e2) {
                }
            }
        }
        this.serialized = encoded;
    }

    public static FavoriteRecord deserialize(String id, byte[] data, FavoritesCacheManager store) {
        if (data == null || data.length < 12) {
            return null;
        }

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bis);
            long timestamp = ois.readLong();
            // Only positive times become a Timestamp, so a record saved with no time (written as
            // 0) comes back with savedAt null.
            Timestamp savedAt = timestamp > 0 ? new Timestamp(new Date(timestamp)) : null;
            Object obj = ois.readObject();
            // An empty id or a payload of another type gives null, as does any exception while
            // reading.
            if ((obj instanceof FavoritesClass) && !TextUtils.isEmpty(id)) {
                FavoritesClass favorite = (FavoritesClass) obj;
                return new FavoriteRecord(id, favorite, savedAt, store);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean isValid(FavoriteRecord record) {
        return record != null && record.favorite != null
                && !TextUtils.isEmpty(record.id) && record.serialized != null
                && record.serialized.length > 0;
    }
}

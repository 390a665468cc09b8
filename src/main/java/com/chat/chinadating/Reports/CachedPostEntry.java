/*
 * Turns a reported post and its report time into one byte array and back, so that the post cache
 * can store entries as bytes. The constructor writes the post with Java serialization and then the
 * timestamp's milliseconds as a long. It borrows a buffer from the cache manager's stream pool and
 * returns it afterwards. fromBytes reads the same layout, then builds a new entry through the
 * constructor, which serializes the post again. isValid rejects entries whose serialization failed
 * or that lack a key or a post.
 */
package com.chat.chinadating.Reports;

import android.text.TextUtils;

import com.google.firebase.Timestamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public final class CachedPostEntry {
    public final byte[] data;
    public final String key;
    public final ReportedPostClass post;
    public final Timestamp reportDate;

    public CachedPostEntry(String key, ReportedPostClass post, Timestamp timestamp,
                      RedportedPostsCacheManager cacheManager) {
        this.key = key;
        this.post = post;
        this.reportDate = timestamp;
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] serialized;
        try {
            // An empty pool gives null, so a new 2048-byte buffer is made. A reused buffer is
            // reset so bytes left from an earlier entry do not end up in this one.
            byteArrayOutputStream = (ByteArrayOutputStream) cacheManager.streamPool.acquire();
            if (byteArrayOutputStream == null) {
                byteArrayOutputStream = new ByteArrayOutputStream(2048);
            } else {
                byteArrayOutputStream.reset();
            }
            // A null timestamp is written as 0. fromBytes only rebuilds positive values, so a null
            // time, or any time at or before the epoch, reads back as null.
            long millis = 0;
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(post);
            if (timestamp != null) {
                millis = timestamp.toDate().getTime();
            }
            objectOutputStream.writeLong(millis);
            objectOutputStream.flush();
            // toByteArray returns a copy, so later reuse of the pooled buffer cannot change this
            // entry's data.
            serialized = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            // On any failure data is empty, and isValid then returns false for this entry.
            serialized = new byte[0];
        } finally {
            // Hand the buffer back to the pool
            if (byteArrayOutputStream != null) {
                try {
                    // This runs in finally, so the buffer goes back to the pool even when
                    // serialization throws.
                    cacheManager.streamPool.release(byteArrayOutputStream);
                } catch (Exception ignored) {
                }
            }
        }
        this.data = serialized;
    }

    public static CachedPostEntry fromBytes(String key, byte[] data, RedportedPostsCacheManager cacheManager) {
        // Fewer than 8 bytes cannot hold the trailing long, so such input returns null without any
        // parsing.
        if (data == null || data.length < 8) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            ReportedPostClass post = (ReportedPostClass) in.readObject();
            long timestampMillis = in.readLong();
            Timestamp timestamp = timestampMillis > 0 ? new Timestamp(new Date(timestampMillis)) : null;
            if (post != null && !TextUtils.isEmpty(key)) {
                // The given array is not kept. The new entry serializes the post again through the
                // pool. A blank key or a null post gives null, and so does any read or cast error.
                return new CachedPostEntry(key, post, timestamp, cacheManager);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValid(CachedPostEntry cachedPost) {
        return cachedPost != null && cachedPost.post != null &&
                !TextUtils.isEmpty(cachedPost.key) &&
                cachedPost.data != null && cachedPost.data.length > 0;
    }
}

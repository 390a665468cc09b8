/*
 * Holds one support record with its id and timestamp, plus a byte form built at construction: the
 * record written by Java object serialization, followed by the timestamp in milliseconds, or 0
 * when there is none. The constructor borrows a ByteArrayOutputStream from the manager's
 * byteStreamPool and releases it afterwards. fromBytes reads the same format back and builds a new
 * entry, which serializes again. isValid checks that an entry has its record, a non-empty id and
 * non-empty bytes.
 */
package com.chat.chinadating.Reports;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import com.google.firebase.Timestamp;

public final class SupportCacheEntry {
    public final String supportId;
    public final SupportClass support;
    public final Timestamp timestamp;
    public final byte[] serialized;

    public SupportCacheEntry(String id, SupportClass s, Timestamp t, SupportsCacheManager cacheManager) {
        supportId = id;
        support = s;
        timestamp = t;

        ByteArrayOutputStream bos = null;
        byte[] result;

        try {
            bos = (ByteArrayOutputStream) cacheManager.byteStreamPool.acquire();
            if (bos == null) {
                bos = new ByteArrayOutputStream(2048);
            } else {
                // A pooled buffer is reset so that bytes from its previous use do not come before
                // this record.
                bos.reset();
            }

            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(s);
            oos.writeLong(t != null ? t.toDate().getTime() : 0L);
            oos.flush();

            result = bos.toByteArray();
        } catch (Exception e) {
            // On failure serialized becomes an empty array, which isValid rejects.
            result = new byte[0];
        } finally {
            // Returns the buffer to the pool for reuse
            if (bos != null) {
                try {
                    cacheManager.byteStreamPool.release(bos);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        serialized = result;
    }

    public static SupportCacheEntry fromBytes(String id, byte[] data, SupportsCacheManager cacheManager) {
        // Arrays shorter than 12 bytes are rejected before any parsing is tried.
        if (data == null || data.length < 12) {
            return null;
        }

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bis);

            SupportClass s = (SupportClass) ois.readObject();
            long timeMillis = ois.readLong();
            // A stored 0, or any non-positive value, gives back a null timestamp, matching how the
            // constructor writes a null one.
            Timestamp timestamp = timeMillis > 0 ? new Timestamp(new Date(timeMillis)) : null;

            // Parse failures and an empty id both lead to the null return below.
            if (s != null && !TextUtils.isEmpty(id)) {
                return new SupportCacheEntry(id, s, timestamp, cacheManager);
            }
        } catch (Exception e) {
            // Ignore
        }

        return null;
    }

    public static boolean isValid(SupportCacheEntry e) {
        return e != null && e.support != null && !TextUtils.isEmpty(e.supportId) &&
                e.serialized != null && e.serialized.length > 0;
    }
}

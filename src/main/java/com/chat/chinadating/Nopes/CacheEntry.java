/*
 * Serializes one nope record together with its time into a byte array, and rebuilds records from
 * such arrays. The constructor writes the time in epoch milliseconds and then the NopesClass
 * object through an ObjectOutputStream, using a buffer borrowed from the manager's nopeBufferPool.
 * fromBytes reads the same two values back in that order and runs the constructor again, so a
 * rebuilt entry carries freshly written bytes. isValid accepts only entries whose serialization
 * produced data.
 */
package com.chat.chinadating.Nopes;

import android.text.TextUtils;

import com.google.firebase.Timestamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public final class CacheEntry {

    public final byte[] serialized;
    public final String userId;
    public final Timestamp time;
    public final NopesClass nope;

    public CacheEntry(String userId, NopesClass nope, Timestamp time, NopesCacheManager buffContainer) {
        this.userId = userId;
        this.nope = nope;
        this.time = time;

        ByteArrayOutputStream byteStream = null;
        byte[] serializedData;
        try {
            try {
                // reuse a pooled buffer when one is available
                ByteArrayOutputStream pooled = (ByteArrayOutputStream) buffContainer.nopeBufferPool.acquire();
                if (pooled == null) {
                    pooled = new ByteArrayOutputStream(2048);
                } else {
                    pooled.reset();
                }
                byteStream = pooled;

                ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
                // A null time is stored as 0, which fromBytes reads back as a null time.
                long timeMillis = 0L;

                if (time != null) {
                    Date pbValue = time.toDate();
                    timeMillis = pbValue.getTime();
                }

                objectStream.writeLong(timeMillis);
                objectStream.writeObject(nope);
                objectStream.flush();

                // toByteArray returns a copy, so handing the buffer back to the pool below does
                // not change the stored bytes.
                serializedData = byteStream.toByteArray();

            } catch (Exception ex) {
                // Any failure leaves an empty array, which isValid then rejects.
                serializedData = new byte[0];
            }
        } finally {
            if (byteStream != null) {
                try {
                    // The buffer is released in finally, so it goes back to the pool on both
                    // success and failure.
                    buffContainer.nopeBufferPool.release(byteStream);
                } catch (Exception ignored) {}
            }
        }
        this.serialized = serializedData;
    }

    public static CacheEntry fromBytes(String userId, byte[] data, NopesCacheManager manager) {
        // Short or null arrays, parse failures, a wrong class and an empty userId all give null
        // rather than an exception.
        if (data != null && data.length >= 12) {
            try {
                ObjectInputStream objectInput = new ObjectInputStream(new ByteArrayInputStream(data));

                long storedTime = objectInput.readLong();
                Timestamp timeObj;
                // Zero or negative stored times become null, so a null time written as 0
                // round-trips to null; the result is also set on the nope itself.
                if (storedTime <= 0L) {
                    timeObj = null;
                } else {
                    Date date = new Date(storedTime);
                    timeObj = new Timestamp(date);
                }

                Object nopeObj = objectInput.readObject();
                NopesClass nope = (NopesClass) nopeObj;
                nope.setUser_noped(timeObj);

                if (nope != null && !TextUtils.isEmpty(userId)) {
                    return new CacheEntry(userId, nope, timeObj, manager);
                } else {
                    return null;
                }

            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static boolean isValid(CacheEntry entry) {
        // For example, an entry whose serialization failed has a zero-length payload and is
        // reported invalid even though its nope and userId are set.
        if (entry != null && entry.nope != null) {
            String userId = entry.userId;

            if ( !TextUtils.isEmpty(userId) ) {
                byte[] payload = entry.serialized;
                if (payload != null && payload.length > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}

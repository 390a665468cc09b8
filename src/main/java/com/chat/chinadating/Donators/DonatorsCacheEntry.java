/*
 * Holds one cached donator with its key and donation time, plus the donator and time written with
 * Java serialization when the entry is built. Construction borrows a byte stream from the
 * manager's pool and gives it back afterwards. A failed write leaves an empty byte array, which
 * isValid rejects. deserialize reads the same format back and rebuilds an entry, which serializes
 * it again in its constructor.
 */
package com.chat.chinadating.Donators;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class DonatorsCacheEntry {
    public final String key;
    public final DonatorsClass donator;
    public final long time;
    /**
     * Pre-serialized bytes of the donator and time.
     */
    public final byte[] serialized;

    public DonatorsCacheEntry(@NonNull String key, @NonNull DonatorsClass donator,
                       long time, @NonNull DonatorsCacheManager manager) {
        this.key = key;
        this.donator = donator;
        this.time = time;

        byte[] bytes;
        ByteArrayOutputStream baos = null;
        try {
            // A pooled stream is reset so bytes from the last entry are not carried over; with no
            // pooled stream a new 2048-byte buffer is made.
            baos = (ByteArrayOutputStream) manager.streamPool.acquire();
            if (baos == null) {
                baos = new ByteArrayOutputStream(2048);
            } else {
                baos.reset();
            }

            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(donator);
            oos.writeLong(time);
            oos.close();
            bytes = baos.toByteArray();
        } catch (Exception e) {
            bytes = new byte[0];
        } finally {
            if (baos != null) {
                try {
                    manager.streamPool.release(baos);
                } catch (Exception ignored) {}
            }
        }
        this.serialized = bytes;
    }

    /**
     * Returns null when the bytes can't be read back into an entry.
     */
    @Nullable
    public static DonatorsCacheEntry deserialize(@NonNull String key, @Nullable byte[] data, @NonNull DonatorsCacheManager manager) {
        // Fewer than 8 bytes cannot even hold the trailing long, so such data is rejected before
        // any reading.
        if (data == null || data.length < 8) return null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            DonatorsClass d = (DonatorsClass) ois.readObject();
            long t = ois.readLong();
            ois.close();
            // An empty key also yields null, matching the rule in isValid.
            if (d != null && !TextUtils.isEmpty(key)) {
                return new DonatorsCacheEntry(key, d, t, manager);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean isValid(@Nullable DonatorsCacheEntry entry) {
        return entry != null && entry.donator != null && !TextUtils.isEmpty(entry.key)
                && entry.serialized != null && entry.serialized.length > 0;
    }
}

/*
 * Holds a report and its date together with a Java-serialized byte form of both. The constructor
 * writes the report object followed by the date in epoch milliseconds, using an output buffer
 * borrowed from the manager's pool. deserialize reads them back in the same order and builds a new
 * instance, and isValid checks that the key, report and bytes are all present.
 */
package com.chat.chinadating.Reports;

import android.text.TextUtils;

import com.google.firebase.Timestamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public final class SerializedReport {
    public final String key;
    public final ReportedUserClass report;
    public final Timestamp date;
    /**
     * Report object followed by the date millis; empty when serialization failed.
     */
    public final byte[] data;

    public SerializedReport(String key, ReportedUserClass report, 
                    Timestamp date, ReportedUserCacheManager manager) {
        this.key = key;
        this.report = report;
        this.date = date;
        
        byte[] reportData;
        ByteArrayOutputStream baos = null;
        
        try {
            baos = (ByteArrayOutputStream) manager.bufferPool.acquire();
            // A pooled stream is reset so its earlier contents are not mixed in; when the pool has
            // none, a new stream with a 2048-byte initial capacity is made.
            if (baos == null) baos = new ByteArrayOutputStream(2048);
            else baos.reset();
            
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(report);
            // A null date is written as 0, which deserialize reads back as null.
            oos.writeLong(date != null ? date.toDate().getTime() : 0);
            oos.close();
            
            reportData = baos.toByteArray();
        } catch (Exception e) {
            // On failure the data is empty, which isValid rejects.
            reportData = new byte[0];
        } finally {
            if (baos != null) {
                try {
                    // The buffer goes back to the pool in every case; toByteArray has already
                    // copied its contents out.
                    manager.bufferPool.release(baos);
                } catch (Exception ignored) {}
            }
        }
        
        this.data = reportData;
    }

    public static SerializedReport deserialize(String key, byte[] data, 
                                       ReportedUserCacheManager manager) {
        // Fewer than 8 bytes cannot even hold the trailing long, so such input is rejected before
        // any reading.
        if (data == null || data.length < 8) return null;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bais);
            ReportedUserClass report = (ReportedUserClass) ois.readObject();
            long timeMillis = ois.readLong();
            // Only positive millis become a Timestamp; 0, written for a null date, and negative
            // values give null.
            Timestamp date = timeMillis > 0 ? new Timestamp(new Date(timeMillis)) : null;
            ois.close();
            
            // The constructor serializes the report again instead of reusing the input bytes, and
            // an empty key gives null.
            return report != null && !TextUtils.isEmpty(key) 
                   ? new SerializedReport(key, report, date, manager) 
                   : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValid(SerializedReport sr) {
        return sr != null && sr.report != null
                && !TextUtils.isEmpty(sr.key) && sr.data != null && sr.data.length > 0;
    }
}

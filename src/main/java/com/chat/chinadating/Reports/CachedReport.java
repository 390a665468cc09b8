/*
 * Holds one reported comment with its id and report time, plus a byte form built at construction:
 * the comment written with Java object serialization, followed by the report time as a long. The
 * constructor serializes into a ByteArrayOutputStream borrowed from the manager's streamPool.
 * fromBytes reads that layout back and builds a new instance, which serializes again. isValid
 * accepts only instances whose serialization produced bytes.
 */
package com.chat.chinadating.Reports;

import android.text.TextUtils;

import com.google.firebase.Timestamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public final class CachedReport {
	public final String id;
	public final Timestamp date;
	public final ReportedCommentClass comment;
	public final byte[] data;
	
	// Serialized form: the comment object followed by the report time in millis (0 when absent)
	public CachedReport(String id, ReportedCommentClass comment, Timestamp date, ReportedCommentsCacheManager manager) {
		this.id = id;
		this.comment = comment;
		this.date = date;
		ByteArrayOutputStream baos = null;
		byte[] out;
		try {
			baos = (ByteArrayOutputStream) manager.streamPool.acquire();
			// The pool may hand back nothing, in which case a 2048-byte buffer is made; a reused
			// buffer is reset so bytes from its previous use don't prefix this record.
			if (baos == null) {
				baos = new ByteArrayOutputStream(2048);
			} else {
				baos.reset();
			}

			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(comment);
			long dateMillis = 0L;
			if (date != null) {
				dateMillis = date.toDate().getTime();
			}
			oos.writeLong(dateMillis);
			oos.flush();
			out = baos.toByteArray();
		} catch (Exception e) {
			out = new byte[0];
		} finally {
			// The buffer returns to the pool in every case; toByteArray has already copied its
			// contents into out.
			if (baos != null) {
				try {
					manager.streamPool.release(baos);
				} catch (Exception ignored) {
				}
			}
		}
		this.data = out;
	}
	
	public static CachedReport fromBytes(String id, byte[] data, ReportedCommentsCacheManager manager) {
    // Fewer than 8 bytes can't even hold the trailing long, so such input is rejected at once.
    if (data == null || data.length < 8) {
        return null;
    }
    try {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        ReportedCommentClass comment = (ReportedCommentClass) ois.readObject();
        long dateTime = ois.readLong();
        // A stored 0 or negative value becomes a null Timestamp, reversing the 0 the constructor
        // writes for an absent date.
        Timestamp timestamp = (dateTime > 0L) ? new Timestamp(new Date(dateTime)) : null;
        if (comment != null && !TextUtils.isEmpty(id)) {
            return new CachedReport(id, comment, timestamp, manager);
        }
    } catch (Exception ignored) {
    }
    return null;
}


public static boolean isValid(CachedReport report) {
    return report != null 
        && report.comment != null 
        && !TextUtils.isEmpty(report.id) 
        && report.data != null 
        && report.data.length > 0;
}
}

/*
 * Wraps one cached comment with its id and date, and keeps a byte form of both built with Java
 * object serialization. The constructor writes the comment followed by the date as epoch
 * milliseconds. It borrows a ByteArrayOutputStream from the manager's pool and returns it
 * afterwards. fromBytes reads that same layout back and rebuilds an entry, and hasPayload tells
 * whether an entry carries a comment, an id and non-empty bytes.
 */
package com.chat.chinadating.Posts;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import com.google.firebase.Timestamp;

public final class CommentCacheEntry {

    public CommentCacheEntry(String id, CommentsClass comment, Timestamp date, CommentsCacheManager manager) {
        super();
        this.id = id;
        this.comment = comment;
        this.date = date;

        // Serialize the comment and its date into a pooled buffer.
        ByteArrayOutputStream stream = null;
        // Holds the serialized form, or an empty array if writing fails, which makes hasPayload
        // report false.
        byte[] bytes;
        try {
            ByteArrayOutputStream pooled = (ByteArrayOutputStream) manager.streamPool.acquire();
            // The pool may yield nothing, in which case a fresh 2048-byte buffer is made. A reused
            // buffer is reset so bytes left by its previous user are not copied into this entry.
            if (pooled == null) {
                pooled = new ByteArrayOutputStream(2048);
            } else {
                pooled.reset();
            }
            stream = pooled;
            ObjectOutputStream out = new ObjectOutputStream(stream);
            out.writeObject(comment);
            // A null date is written as 0, which fromBytes reads back as no date.
            out.writeLong(date != null ? date.toDate().getTime() : 0L);
            out.flush();
            bytes = stream.toByteArray();
        } catch (Exception e) {
            bytes = new byte[0];
        } finally {
            // The buffer goes back to the pool even after a serialization failure. Errors during
            // release are ignored.
            if (stream != null) {
                try {
                    manager.streamPool.release(stream);
                } catch (Exception e) {
                }
            }
        }

        this.serialized = bytes;
    }

    public static CommentCacheEntry fromBytes(String id, byte[] bytes, CommentsCacheManager manager) {
        // Inputs shorter than 12 bytes are rejected without deserializing, and any read or cast
        // failure also ends in null.
        if (bytes != null && bytes.length >= 12) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                CommentsClass comment = (CommentsClass) in.readObject();
                long millis = in.readLong();
                Timestamp date = null;
                // Only positive values become a Timestamp. So 0, written for a null date, and any
                // instant at or before the epoch come back as null.
                if (millis > 0L) {
                    date = new Timestamp(new Date(millis));
                }

                if (comment != null && !TextUtils.isEmpty(id)) {
                    comment.setCommentDate(date); // transient: restored from the entry's own time
                    // Going through the constructor serializes the comment again, so the returned
                    // entry carries freshly written bytes.
                    return new CommentCacheEntry(id, comment, date, manager);
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * True only when the entry, its comment and a non-empty id are present and serialization
     * produced at least one byte.
     */
    public static boolean hasPayload(CommentCacheEntry entry) {
        boolean result;
        if (entry != null && entry.comment != null && !TextUtils.isEmpty(entry.id)) {
            if (entry.serialized != null && entry.serialized.length > 0) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    public final Timestamp date;
    public final String id;
    public final CommentsClass comment;
    public final byte[] serialized;
}

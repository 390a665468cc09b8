/*
 * A chat partner record that converts to and from a compact byte array for storage. toBytes writes
 * name, image and message as modified-UTF strings and then unread and time as longs. parse reads
 * them back in the same order. isValid rejects records with no name.
 */
package app.chat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A chat partner as the chats cache keeps it (memory, mapped file, prefs): name, photo, last message, unread, when cached
public final class CachedUser {
    public final String name;
    public final String image;
    public final String message;
    public final long unread;
    public final long time;

    public CachedUser(String name, String image, String message, long unread, long time) {
        this.name = name;
        this.image = image;
        this.message = message;
        this.unread = unread;
        this.time = time;
    }

    public static boolean isValid(CachedUser user) {
        // A record counts as usable only with a non-null, non-empty name. A record parsed from a
        // null name reads back as "", so it fails this check.
        return user != null && user.name != null && !user.name.isEmpty();
    }

    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(64);
            DataOutputStream out = new DataOutputStream(bytes);
            // Null strings are stored as "" because writeUTF cannot take null. For example, name
            // "Ann", image null and message "hi" give 5 + 2 + 4 + 8 + 8 = 27 bytes.
            out.writeUTF(name != null ? name : "");
            out.writeUTF(image != null ? image : "");
            out.writeUTF(message != null ? message : "");
            out.writeLong(unread);
            out.writeLong(time);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // writeUTF throws when a string encodes to more than 65535 bytes, and the caller then
            // gets null instead of bytes.
            return null;
        }
    }

    public static CachedUser parse(byte[] bytes) {
        // Null or empty input gives null without trying to read.
        if (bytes == null || bytes.length == 0) return null;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            String name = in.readUTF();
            String image = in.readUTF();
            String message = in.readUTF();
            // The arguments are evaluated left to right, so the first long read is unread and the
            // second is time, matching the write order. An empty image becomes null again, but
            // name and message stay "". Truncated bytes raise EOFException, which is caught below.
            return new CachedUser(name, image.isEmpty() ? null : image, message, in.readLong(), in.readLong());
        } catch (IOException e) {
            return null;
        }
    }
}

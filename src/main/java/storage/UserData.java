/*
 * Holds a name and thumbnail pair and turns it into bytes and back. toBytes writes each string as
 * a presence flag followed by modified UTF-8 text. fromBytes reads the same two records in the
 * same order, so a null field survives the round trip. isValid and matches let callers decide
 * whether a stored entry is usable or already equal to fresh values.
 */
package storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

// A cached user's display name and thumbnail URL, as the list caches keep them in memory, prefs and disk
public final class UserData {
    public final String name;
    public final String thumb;

    public UserData(String name, String thumb) {
        this.name = name;
        this.thumb = thumb;
    }

    public static boolean isValid(UserData data) {
        // An empty name counts as invalid even when a thumbnail is present.
        return data != null && data.name != null && !data.name.isEmpty();
    }

    public final boolean matches(String name, String thumb) {
        // Objects.equals treats two nulls as equal, so a null name or thumb matches a null
        // argument.
        return Objects.equals(this.name, name) && Objects.equals(this.thumb, thumb);
    }

    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeString(out, name);
            writeString(out, thumb);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            // On a write failure the result is an empty array, which fromBytes maps back to null.
            return new byte[0];
        }
    }

    public static UserData fromBytes(byte[] bytes) {
        // Null or empty input yields null, and truncated input ends in the IOException branch,
        // also giving null.
        if (bytes == null || bytes.length == 0) return null;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            // The name must be read before the thumbnail because toBytes writes them in that
            // order.
            String name = readString(in);
            return new UserData(name, readString(in));
        } catch (IOException e) {
            return null;
        }
    }

    static void writeString(DataOutputStream out, String value) throws IOException {
        out.writeBoolean(value != null);
        // writeUTF throws UTFDataFormatException for strings whose encoding exceeds 65535 bytes,
        // and toBytes then returns the empty array.
        if (value != null) out.writeUTF(value);
    }

    static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}

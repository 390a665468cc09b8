/*
 * Turns one cached message into a byte array and back using Data streams, field by field in a
 * fixed order. decode must read in exactly the order read writes, so adding or reordering a field
 * changes both methods and makes bytes written before the change unreadable.
 */
package app.chat.messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A message as MessageCache keeps it (memory maps and the mapped file): key, sent time (ms), parties, text, image, seen
public final class ByteSource {
    public String key;
    public long sentAt;
    public String sender;
    public String receiver;
    public String message;
    public String image;
    public String seenChat;
    public byte hasImage;
    public boolean seen;

    /**
     * Each string is written after a presence flag, so null fields survive the round trip as null,
     * not as empty strings.
     */
    public final byte[] read() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(128);
        DataOutputStream out = new DataOutputStream(bytes);
        writeString(out, key);
        out.writeLong(sentAt);
        writeString(out, sender);
        writeString(out, receiver);
        writeString(out, message);
        writeString(out, image);
        writeString(out, seenChat);
        out.writeByte(hasImage);
        out.writeBoolean(seen);
        out.close();
        return bytes.toByteArray();
    }

    public static ByteSource decode(byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            ByteSource entry = new ByteSource();
            entry.key = readString(in);
            entry.sentAt = in.readLong();
            entry.sender = readString(in);
            entry.receiver = readString(in);
            entry.message = readString(in);
            entry.image = readString(in);
            entry.seenChat = readString(in);
            entry.hasImage = in.readByte();
            entry.seen = in.readBoolean();
            return entry;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * writeUTF throws UTFDataFormatException when a string encodes to more than 65535 bytes, so a
     * very long message text fails to encode.
     */
    static void writeString(DataOutputStream out, String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) out.writeUTF(value);
    }

    static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}

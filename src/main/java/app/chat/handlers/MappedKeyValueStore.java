/*
 * Stores string key/value records in a 1 MiB memory mapping of a file and reads them back by key
 * prefix. The constructor maps the file and uses findEnd to resume after the last whole record;
 * put appends at offset and wraps to byte 0 when a record would not fit. Each reader rescans every
 * record from 0 up to offset in write order, keeps keys starting with the prefix plus a colon, and
 * shapes the matches into its own holder, so for a repeated key the last write wins.
 */
package app.chat.handlers;

import com.chat.chinadating.Settings.PrivacyActivity;

import app.holder.TypedHolder;
import viewbinding.ActivityCommentsBinding;
import holders.CommentsActivityHolder;
import keys.KeyUtils;
import util.CacheUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * Append-only key/value log in a memory-mapped file. Each record is the key length, the value length,
 * then the UTF-16 chars of key and value. When the mapping is full, writing starts over at the beginning.
 */
public final class MappedKeyValueStore implements AutoCloseable {
    public final int mode;
    public final FileChannel channel;
    public final MappedByteBuffer buffer;
    /**
     * Fixed at 1 << 20 = 1048576 bytes; bounds both findEnd and put.
     */
    public final int capacity;

    /**
     * Byte position just past the newest record: put writes here, and readers scan only below it,
     * so after a wrap older bytes above it are ignored.
     */
    public volatile int offset;

    public MappedKeyValueStore(String filePath, int mode) throws IOException {
        this.mode = mode;
        this.offset = 0;
        RandomAccessFile file = new RandomAccessFile(filePath, "rw");
        this.channel = file.getChannel();
        this.capacity = 1 << 20;
        this.buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, this.capacity);
        // Header ints and chars use native order, so a file reads back correctly only on a device
        // with the same byte order.
        this.buffer.order(ByteOrder.nativeOrder());
        this.offset = findEnd();
        // The mapping stays valid after this also closes channel; the later channel.close() in
        // close() then has nothing left to do.
        file.close();
    }

    /**
     * Returns the offset after the last whole record, stopping at negative lengths, a 0/0 header,
     * or a record running past capacity. Example: a 3-char key and 2-char value take 8 + 6 + 4 =
     * 18 bytes, so the next header is read at 18. Long arithmetic keeps huge lengths from
     * overflowing the bound check.
     */
    private int findEnd() {
        int pos = 0;
        while (pos + 8 <= capacity) {
            int keyLen = buffer.getInt(pos);
            int valLen = buffer.getInt(pos + 4);
            if (keyLen < 0 || valLen < 0 || (keyLen == 0 && valLen == 0)) break;
            long size = 8L + keyLen * 2L + valLen * 2L;
            if (pos + size > capacity) break;
            pos += (int) size;
        }
        return pos;
    }

    /**
     * Writes an 8-byte header of the two lengths, then both strings as 2-byte chars. A record that
     * would cross capacity goes to 0 after force() flushes, overwriting the oldest data; one
     * larger than capacity still overflows and the writes throw IndexOutOfBoundsException.
     */
    public void put(String key, String value) {
        int keyLen = key.length();
        int valLen = value.length();
        int startOffset = this.offset;
        int size = 8 + keyLen * 2 + valLen * 2;

        if (startOffset + size > capacity) {
            try {
                buffer.force();
            } catch (Throwable ignored) {}
            startOffset = 0;
        }

        buffer.putInt(startOffset, keyLen);
        buffer.putInt(startOffset + 4, valLen);

        for (int i = 0; i < keyLen; i++) {
            buffer.putChar(startOffset + 8 + i * 2, key.charAt(i));
        }

        for (int i = 0; i < valLen; i++) {
            buffer.putChar(startOffset + 8 + keyLen * 2 + i * 2, value.charAt(i));
        }

        this.offset = startOffset + size;
        // The 0/0 header after the new record makes findEnd stop here after a reopen instead of
        // reading stale records left beyond a wrap.
        if (offset + 8 <= capacity) buffer.putLong(offset, 0L);
    }

    /**
     * Maps each matching key, minus prefix and colon, to its value, or returns null if none match;
     * e.g. prefix "u1" and key "u1:name" give entry "name". A read error from a bad header ends
     * the scan, keeping what was collected.
     */
    public TypedHolder getPrefixed(String prefix) {
        Map<String, String> map = new HashMap<>();
        String search = CacheUtils.concat(prefix, ":");
        int localOffset = 0;

        while (localOffset < offset) {
            try {
                int keyLen = buffer.getInt(localOffset);
                int valLen = buffer.getInt(localOffset + 4);

                StringBuilder keyBuilder = new StringBuilder(keyLen);
                for (int i = 0; i < keyLen; i++) {
                    keyBuilder.append(buffer.getChar(localOffset + 8 + i * 2));
                }

                String key = keyBuilder.toString();

                if (key.startsWith(search)) {
                    StringBuilder valueBuilder = new StringBuilder(valLen);
                    int baseOffset = localOffset + 8 + keyLen * 2;

                    for (int i = 0; i < valLen; i++) {
                        valueBuilder.append(buffer.getChar(baseOffset + i * 2));
                    }

                    String value = valueBuilder.toString();
                    map.put(key.substring(search.length()), value);
                }

                localOffset += 8 + keyLen * 2 + valLen * 2;
            } catch (Exception e) {
                break;
            }
        }

        return map.isEmpty() ? null : new TypedHolder(map, 2);
    }

    /**
     * Slot i receives the value whose stripped key equals KeyUtils.settingName(settingKeys[i]);
     * unmatched slots stay null, and a holder is returned even when nothing matched.
     */
    public CommentsActivityHolder getCategories(String prefix) {
        String[] matchFileNames = new String[PrivacyActivity.settingKeys.length];
        String search = CacheUtils.concat(prefix, ":");
        int localOffset = 0;

        while (localOffset < offset) {
            try {
                int keyLen = buffer.getInt(localOffset);
                int valLen = buffer.getInt(localOffset + 4);

                StringBuilder keyBuilder = new StringBuilder(keyLen);
                for (int i = 0; i < keyLen; i++) {
                    keyBuilder.append(buffer.getChar(localOffset + 8 + i * 2));
                }

                String key = keyBuilder.toString();

                if (key.startsWith(search)) {
                    StringBuilder valueBuilder = new StringBuilder(valLen);
                    int baseOffset = localOffset + 8 + keyLen * 2;

                    for (int i = 0; i < valLen; i++) {
                        valueBuilder.append(buffer.getChar(baseOffset + i * 2));
                    }

                    String value = valueBuilder.toString();
                    String strippedKey = key.substring(search.length());

                    for (int i = 0; i < PrivacyActivity.settingKeys.length; i++) {
                        if (KeyUtils.settingName(PrivacyActivity.settingKeys[i]).equals(strippedKey)) {
                            matchFileNames[i] = value;
                            break;
                        }
                    }
                }

                localOffset += 8 + keyLen * 2 + valLen * 2;
            } catch (Exception e) {
                break;
            }
        }

        return new CommentsActivityHolder(matchFileNames, 3);
    }

    /**
     * Only the four alert_* suffixes are kept, each in a fixed position; null is returned only
     * when none was found.
     */
    public ActivityCommentsBinding getAlerts(String prefix) {
        String search = CacheUtils.concat(prefix, ":");
        String key0 = null, key1 = null, key2 = null, key3 = null;
        int localOffset = 0;

        while (localOffset < offset) {
            try {
                int keyLen = buffer.getInt(localOffset);
                int valLen = buffer.getInt(localOffset + 4);

                StringBuilder keyBuilder = new StringBuilder(keyLen);
                for (int i = 0; i < keyLen; i++) {
                    keyBuilder.append(buffer.getChar(localOffset + 8 + i * 2));
                }

                String key = keyBuilder.toString();

                if (key.startsWith(search)) {
                    StringBuilder valueBuilder = new StringBuilder(valLen);
                    int baseOffset = localOffset + 8 + keyLen * 2;

                    for (int i = 0; i < valLen; i++) {
                        valueBuilder.append(buffer.getChar(baseOffset + i * 2));
                    }

                    String value = valueBuilder.toString();
                    String s = key.substring(search.length());

                    switch (s) {
                        case "alert_match":
                            key0 = value;
                            break;
                        case "alert_chats":
                            key1 = value;
                            break;
                        case "alert_likes":
                            key2 = value;
                            break;
                        case "alert_visits":
                            key3 = value;
                            break;
                    }
                }

                localOffset += 8 + keyLen * 2 + valLen * 2;
            } catch (Exception e) {
                break;
            }
        }

        if (key0 != null || key1 != null || key2 != null || key3 != null) {
            return new ActivityCommentsBinding(key0, key1, key2, key3, 1);
        }

        return null;
    }

    @Override
    public void close() {
        // Failures in either step are swallowed, so close never throws.
        try {
            buffer.force();
        } catch (Throwable ignored) {}

        try {
            channel.close();
        } catch (Throwable ignored) {}
    }
}

/*
 * Keeps a map of user id to field values in memory and mirrors it into the first 64 KB of a file
 * mapped read-write. That region holds a 4-byte length at offset 0 followed by UTF-8 JSON. The
 * constructor loads it, put updates the map and rewrites the region under the write lock, and
 * close flushes it to storage and closes the file.
 */
package app.profile.tasks;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// The profile editor's field cache in a memory-mapped file: user id -> (field -> value), kept as JSON
public final class ProfileCacheStore {
    /**
     * SIZE includes the 4-byte length, so the JSON may be at most SIZE - 4 bytes.
     */
    static final int SIZE = 64 * 1024;
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final Map<String, HashMap> entries = new ConcurrentHashMap<>();
    public final MappedByteBuffer buffer;
    private final RandomAccessFile file;

    public ProfileCacheStore(String path) throws IOException {
        file = new RandomAccessFile(path, "rw");
        // Mapping READ_WRITE past the end grows the file to SIZE, so a new file reads a length of
        // 0 and starts empty.
        buffer = file.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, SIZE);
        int length = buffer.getInt(0);
        // A length out of range is ignored and the store starts empty; if parsing fails partway,
        // users added before the failure stay in entries.
        if (length > 0 && length <= SIZE - 4) {
            byte[] bytes = new byte[length];
            buffer.position(4);
            buffer.get(bytes);
            try {
                JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                for (Iterator<String> users = json.keys(); users.hasNext(); ) {
                    String user = users.next();
                    JSONObject fields = json.getJSONObject(user);
                    HashMap map = new HashMap();
                    for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // getString reads every value back as a String.
                        map.put(key, fields.getString(key));
                    }
                    entries.put(user, map);
                }
            } catch (Exception ignored) {
            }
        }
    }

    // key is "userId:field"
    public final void put(String key, String value) {
        // Splits at the first colon, so the field may contain colons but the user id may not; a
        // key with no colon is ignored. Example: "u1:user_name" stores user_name under u1.
        int split = key.indexOf(':');
        if (split < 0) return;
        lock.writeLock().lock();
        try {
            entries.computeIfAbsent(key.substring(0, split), id -> new HashMap()).put(key.substring(split + 1), value);
            // The whole map is serialized again on every put.
            byte[] bytes = new JSONObject((Map) entries).toString().getBytes(StandardCharsets.UTF_8);
            // When the JSON is too large, only the in-memory entry changes; the mapped region
            // keeps the last snapshot that fit.
            if (bytes.length <= SIZE - 4) {
                // When the new JSON is shorter, older bytes remain past it, but the reader stops
                // at this length and never reads them.
                buffer.putInt(0, bytes.length);
                buffer.position(4);
                buffer.put(bytes);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public final void close() throws IOException {
        // force writes the mapped changes to storage before the file is closed.
        buffer.force();
        file.close();
    }
}

/*
 * Reads one user's cached profile from a JSON file named by the id into a CacheEntry2 stamped with
 * the file's last-modified time, so its isValid judges age by when the file was written;
 * clearCache deletes the directory's files.
 */
package app.profile.tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;

// The profile cache on disk: one JSON file per user id in ProfileRepository.cacheDir, dated by the file's time
public final class CacheFileReader {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    public static CacheEntry2 read(File dir, String id) {
        File file = new File(dir, id);
        // A missing file, or any read or parse error below, returns null, the same as having no
        // cache.
        if (!file.isFile()) return null;
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), CHARSET));
            HashMap map = new HashMap(json.length());
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // opt keeps the values as org.json types, so nested objects and arrays stay
                // JSONObject and JSONArray rather than maps.
                map.put(key, json.opt(key));
            }
            return new CacheEntry2(map, file.lastModified());
        } catch (Exception e) {
            return null;
        }
    }

    public static void clearCache(File dir) {
        // A null or unlistable directory makes this do nothing; failed deletes are not reported.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) return;
        for (File file : files) file.delete();
    }
}

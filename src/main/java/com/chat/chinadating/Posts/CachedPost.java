/*
 * Pairs a post and its timestamp with a Java-serialized byte form, laid out as the post object
 * followed by the time in epoch milliseconds. The constructor borrows a ByteArrayOutputStream from
 * the cache manager's postPool and releases it afterwards. If serialization fails, serialized is
 * an empty array, which isValid rejects. deserialize reads the same layout back and builds a new
 * CachedPost, which serializes the post again.
 */
package com.chat.chinadating.Posts;

import com.google.firebase.Timestamp;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public final class CachedPost {
    public final byte[] serialized;
    public final String key;
    public final PostsClass post;
    public final Timestamp timestamp;

    public CachedPost(String key, PostsClass post, Timestamp ts, UserPostsCacheManager cacheManager) {
        this.key = key;
        this.post = post;
        this.timestamp = ts;
        ByteArrayOutputStream bos = null;
        byte[] data;
        try {
            bos = (ByteArrayOutputStream) cacheManager.postPool.acquire();
            if (bos == null) {
                bos = new ByteArrayOutputStream(2048);
            } else {
                // A pooled stream may still hold an earlier post's bytes; reset empties it before
                // reuse.
                bos.reset();
            }
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(post);
            // A missing time is written as 0. On reading, any value not above 0 becomes a null
            // time.
            oos.writeLong(ts != null ? ts.toDate().getTime() : 0L);
            oos.close();
            data = bos.toByteArray();
        } catch (Exception ignored) {
            data = new byte[0];
        } finally {
            // The stream goes back to the pool even after a failure; toByteArray has already
            // copied the bytes.
            if (bos != null) {
                this.clearAndReturn(bos, cacheManager);
            }
        }
        this.serialized = data;
    }

    private void clearAndReturn(ByteArrayOutputStream bos, UserPostsCacheManager cacheManager) {
        try {
            cacheManager.postPool.release(bos);
        } catch (Exception ignored) {
        }
    }

    public static CachedPost deserialize(String key, byte[] data, UserPostsCacheManager cacheManager) {
        // Fewer than 8 bytes can't hold even the trailing long.
        if (data == null || data.length < 8) return null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bis);
            PostsClass post = (PostsClass) ois.readObject();
            long ms = ois.readLong();
            Timestamp ts = ms > 0 ? new Timestamp(new Date(ms)) : null;
            ois.close();
            // postDate is transient: restored from the entry's own time
            if (post != null) post = new PostsClass(ts, post.getPostUid(), post.getPostUser(), post.getPostTexts(), post.getPostImage(), post.getPostUname(), post.getPostUthumb());
            // A null post or an empty key gives null instead of an entry.
            return (post != null && !TextUtils.isEmpty(key)) ? new CachedPost(key, post, ts, cacheManager) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValid(CachedPost cp) {
        return cp != null && cp.post != null && !TextUtils.isEmpty(cp.key) && cp.serialized != null && cp.serialized.length > 0;
    }
}

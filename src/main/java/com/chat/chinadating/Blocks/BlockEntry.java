/*
 * Pairs a user id with a BlockClass and keeps the block's Java-serialized bytes as payload. The
 * constructor serializes through a buffer borrowed from the manager's bufferPool and returns the
 * buffer in finally. decode reads a block back from bytes and re-serializes it through the
 * constructor. isValid accepts only entries whose serialization produced bytes.
 */
package com.chat.chinadating.Blocks;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class BlockEntry {
    public final String userId;
    public final BlockClass block;
    public final byte[] payload;

    public BlockEntry(String userId, BlockClass block, BlocksCacheManager ctx) {
        this.userId = userId;
        this.block = block;
        byte[] bytes;
        ByteArrayOutputStream baos = null;
        try {
            try {
                // Reuses a pooled buffer when one is available
                ByteArrayOutputStream poolOut = (ByteArrayOutputStream) ctx.bufferPool.acquire();
                if (poolOut == null) {
                    poolOut = new ByteArrayOutputStream(2048);
                } else {
                    // A reused buffer still holds the previous block's bytes; reset empties it so
                    // they do not prefix this payload.
                    poolOut.reset();
                }
                baos = poolOut;
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(block);
                oos.close();
                // toByteArray copies the contents, so releasing the buffer for reuse below cannot
                // change payload.
                bytes = baos.toByteArray();
            } catch (Exception e) {
                // A serialization failure leaves an empty payload instead of throwing, and isValid
                // later rejects it.
                bytes = new byte[0];
            }
            this.payload = bytes;
        } finally {
            if (baos != null) {
                ctx.getClass();
                try {
                    ctx.bufferPool.release(baos);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static BlockEntry decode(String userId, byte[] encodedBlock, BlocksCacheManager ctx) {
        // Every rejected case returns null instead of throwing: null or short input here, and
        // unreadable data or a non-BlockClass object through the catch.
        if (encodedBlock == null || encodedBlock.length < 8) return null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(encodedBlock));
            BlockClass blk = (BlockClass) ois.readObject();
            ois.close();
            if (blk == null || TextUtils.isEmpty(userId)) return null;
            return new BlockEntry(userId, blk, ctx);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValid(BlockEntry entry) {
        return entry != null && entry.block != null &&
                !TextUtils.isEmpty(entry.userId) &&
                entry.payload != null && entry.payload.length > 0;
    }
}

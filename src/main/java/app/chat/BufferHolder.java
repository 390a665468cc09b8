package app.chat;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

// Holds the chats' mapped file buffer (DiskCache.bufferHolder)
public final class BufferHolder {
    public final MappedByteBuffer buffer;

    public BufferHolder(MappedByteBuffer buffer) {
        this.buffer = buffer;
    }

    public final ByteBuffer get() {
        return buffer;
    }
}

/*
 * Keeps string-keyed byte records in a 2 MB memory-mapped file. Each record is two ints (key
 * length, value length) followed by the UTF-8 key and the value. keyOffsets maps each key to its
 * record's offset, and hashOffsets maps each offset to the record's total size; the constructor
 * rebuilds both by scanning the file. write releases a key's old record first, then reuses a freed
 * block from slots, appends at dataEnd, or compacts and appends. A ReentrantReadWriteLock guards
 * reads and writes, and once failed is set, read, write and remove all return at once.
 */
package app.chat;

import app.chat.handlers.LruCache2;

import app.listeners.TaskRunnable;

import ui.listeners.AppExecutors;

import hashing.OffsetTable;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class DiskCache implements AutoCloseable {
  
  /**
   * Maps a key to the offset of its record. In its int values, Integer.MIN_VALUE marks an empty
   * slot and Integer.MIN_VALUE + 1 a removed one.
   */
  public final OffsetTable keyOffsets;
  /**
   * Despite its name, this maps a record offset to that record's total size (8 + key bytes + value
   * bytes). release needs it to know how large a freed block is.
   */
  public final OffsetTable hashOffsets;
  
  public final FileChannel channel;
  public final MappedByteBuffer mappedBuffer;
  public final BufferHolder bufferHolder;
  public final RandomAccessFile file;
  
  public final int fileSize;
  /**
   * Freed blocks grouped by size, one offset queue per size. takeFreeSlot takes from here and
   * release adds to it.
   */
  public final LruCache2 slots;
  /**
   * The end of the used region and the point where the next record is appended. Bytes from here to
   * the end of the file are expected to be zero.
   */
  public int dataEnd;
  /**
   * Once true, read, write and remove return without touching the file. Nothing here sets it back
   * to false.
   */
  public volatile boolean failed;
  
  public final ReentrantReadWriteLock lock;
  
  /**
   * Counts releases and freed bytes since the last compaction. release uses the count to schedule
   * a task, and compact compares freedBytes with dataEnd.
   */
  public int releaseCount,freedBytes ;
  
  /**
   * Scratch arrays reused by compact to collect live keys and their offsets. They grow when more
   * keys are live.
   */
  public String[] keyBuffer;
  
  public int[] offsetBuffer;
  
  /**
   * The shared buffer that readValue fills. Only its first lastValueLength bytes belong to the
   * last value read.
   */
  public byte[] valueBuffer;
  public int lastValueLength;
  
  public DiskCache(String path) throws IOException {
    int MAX_KEYS = 64, MAX_KEY_SIZE = 1024, MAX_VALUE_SIZE = 1024 * 1024;
    
    // Key -> record offset
    OffsetTable keyTable = new OffsetTable(3);
    keyTable.size = 0;
    // This evaluates to 128 slots (64 * 2), a power of two so that mask = 127 can stand in for a
    // modulo.
    int keyCapacity = Integer.highestOneBit(Math.max(64, 8)) * 2;
    keyTable.keys = new String[keyCapacity];
    int[] keyTableOffsets = new int[keyCapacity];
    keyTable.values = keyTableOffsets;
    // Every slot starts as the empty marker, and a probe stops as soon as it reaches one.
    Arrays.fill(keyTableOffsets, Integer.MIN_VALUE);
    keyTable.mask = keyCapacity - 1;
    this.keyOffsets = keyTable;
    
    // Record offset -> record size
    OffsetTable sizeTable = new OffsetTable(2);
    sizeTable.size = 0;
    int sizeCapacity = Integer.highestOneBit(Math.max(64, 8)) * 2;
    int[] sizeTableOffsets = new int[sizeCapacity];
    sizeTable.keys = sizeTableOffsets;
    sizeTable.values = new int[sizeCapacity];
    Arrays.fill(sizeTableOffsets, Integer.MIN_VALUE);
    sizeTable.mask = sizeCapacity - 1;
    this.hashOffsets = sizeTable;
    
    // Freed records grouped by size
    LruCache2 freeSlots = new LruCache2('\0', 6);
    freeSlots.count = 0;
    freeSlots.sizes = new int[16];
    freeSlots.buckets = new OffsetQueue[16];
    this.slots = freeSlots ;
    this.dataEnd = 0;
    this.failed = false;
    this.lock = new ReentrantReadWriteLock();
    
    this.releaseCount = 0;
    this.freedBytes = 0;
    
    // Pre-allocate buffers
    this.keyBuffer = new String[MAX_KEYS];
    this.offsetBuffer = new int[MAX_KEYS];
    this.valueBuffer = new byte[4096]; // Start with 4KB, grow as needed
    this.lastValueLength = 0;
    
    this.file = new RandomAccessFile(path, "rw");
    this.channel = file.getChannel();
    this.fileSize = 2 * 1024 * 1024;
    // Mapping 2 MB in read-write mode extends a shorter file to that size, so the whole region can
    // be addressed. Native byte order is then used for both writing and reading back.
    this.mappedBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0L, fileSize);
    this.mappedBuffer.order(ByteOrder.nativeOrder());
    
    bufferHolder = new BufferHolder(mappedBuffer);
    
    ByteBuffer buffer = (ByteBuffer) bufferHolder.get();
    // With no buffer the index stays empty and dataEnd stays 0.
    if (buffer == null) return;
    
    byte[] keyBytes = new byte[MAX_KEY_SIZE];
    int pos = 0;
    
    // Rebuild the index from the records already in the file
    while (pos < fileSize - 8) {
      try {
        ((Buffer) buffer).position(pos);
        int keyLen = buffer.getInt();
        int valueLen = buffer.getInt();
        
        // A freed block stores its negated total size and a zero value length
        if (keyLen <= -8 && valueLen == 0 && pos - keyLen <= fileSize) {
          // The stored size is negative, so subtracting it moves past the freed block. A header of
          // -40, 0 at position 100 jumps to 140.
          pos -= keyLen;
          continue;
        }
        
        // A zero header, which is what compacted or never-written space holds, or any out-of-range
        // length ends the scan. Everything from there on is treated as free.
        if (keyLen <= 0 || valueLen <= 0 || keyLen > MAX_KEY_SIZE || valueLen > MAX_VALUE_SIZE ||
          pos + 8 + keyLen + valueLen > fileSize) {
          break;
        }
        
        // The buffer already sits after the 8-byte header, so this relative read takes the key
        // bytes.
        buffer.get(keyBytes, 0, keyLen);
        int fullSize = 8 + keyLen + valueLen;
        
        keyOffsets.put(pos, new String(keyBytes, 0, keyLen, StandardCharsets.UTF_8));
        hashOffsets.putValue(pos, fullSize);
        
        pos += fullSize;
      } catch (Exception e) {
        break;
      }
    }
    // For example, two records with 10-byte keys and 20-byte values take 38 bytes each, so the
    // scan stops at 76 and appends continue there.
    dataEnd = pos;
  }
  
  /**
   * Writes one record at pos and records its total size in hashOffsets. The caller must also store
   * the key in keyOffsets and, when appending, advance dataEnd.
   */
  public final void writeEntry(ByteBuffer buffer, int pos, byte[] keyBytes, byte[] valueBytes) {
    ((Buffer) buffer).position(pos);
    buffer.putInt(keyBytes.length);
    buffer.putInt(valueBytes.length);
    buffer.put(keyBytes);
    buffer.put(valueBytes);
    
    int fullSize = 8 + keyBytes.length + valueBytes.length;
    hashOffsets.putValue(pos, fullSize);
  }
  
  /**
   * Used by compact to write a value whose valid bytes are only the first length bytes of the
   * shared valueBuffer. It also stores the size directly in hashOffsets.
   */
  public final void writeRecord(ByteBuffer buffer, int offset, byte[] keyBytes, byte[] valueBytes, int length) {
    if (buffer == null) {
      failed = true;
      return;
    }
    ((Buffer) buffer).position(offset);
    buffer.putInt(keyBytes.length);
    buffer.putInt(length);
    buffer.put(keyBytes);
    buffer.put(valueBytes, 0, length);
    
    // Store the record size under its offset by linear probing
    OffsetTable m = hashOffsets;
    int fullSize = keyBytes.length + 8 + length;
    // Multiplicative hashing spreads nearby offsets across the table before masking. With mask
    // 127, offset 38 lands in slot 118.
    int idx = m.mask & (int) (offset * 2654435769L);
    int[] keys;
    while (true) {
      keys = (int[]) m.keys;
      // Only empty slots end the probe. compact clears hashOffsets before calling this, so there
      // are no removed markers to step over at that point.
      if (keys[idx] == Integer.MIN_VALUE) {
        break;
      }
      idx = (idx + 1) & m.mask;
    }
    keys[idx] = offset;
    ((int[]) m.values)[idx] = fullSize;
    m.size++;
  }
  
  /**
   * Returns the offset of a freed block at least requiredSize bytes long, and removes it from its
   * size's queue. Returns -1 when no listed size fits.
   */
  public final int takeFreeSlot(int requiredSize) {
    
    LruCache2 m = slots ;
    
    // Best fit search optimized for small collections
    int bestSlot = -1;
    int c = m.count ;
    // With sizes kept in ascending order, both branches pick the smallest listed size that fits.
    // For sizes [32, 64, 128] and a required size of 50, index 1 (64) is chosen.
    if (c <= 8) {
      for (int i = 0 ; i < m.count ; i++) {
        if (((int[]) m.sizes)[i] >= requiredSize) {
          bestSlot = i ;
          break;
        }
      }
    } else {
      int l=0,h=c-1;
      while (l <= h) {
        int mid = l + h >>> 1 ;
        if (((int[]) m.sizes)[mid] >= requiredSize) {
          bestSlot = mid ;
          h = mid - 1 ;
        } else l = mid + 1;
      }
    }
    
    if (bestSlot < 0) return -1;
    
    OffsetQueue slot = ((OffsetQueue[]) m.buckets)[bestSlot];
    c = slot.count ;
    // An empty queue is dropped and -1 returned, without trying a larger size.
    if (c == 0) {
      m.removeAt(bestSlot) ;
      return -1;
    }
    
    int[] values = slot.items ;
    int h = slot.head ;
    int value = values[h];
    // Each queue is a ring buffer with a power-of-two length, so the head wraps through the mask
    // and the oldest freed offset is taken first.
    slot.head = (h + 1) & slot.mask;
    slot.count = --c;
    
    if (c == 0) {
      m.removeAt(bestSlot) ;
    }
    
    return value;
  }
  
  /**
   * Returns a fresh copy of the value stored for key, or null if the key is absent, the header is
   * invalid or the cache has failed. A read exception also sets failed.
   */
  public final byte[] read(String key) {
    if (failed) return null;
    
    lock.readLock().lock();
    try {
      OffsetTable m = keyOffsets;
      int idx = OffsetTable.mix(key.hashCode());
      int mask = m.mask;
      int offset;
      while (true) {
        idx &= mask;
        offset = ((int[]) m.values)[idx];
        if (offset == Integer.MIN_VALUE) {
          break;
        }
        // Removed slots are stepped over, so probing continues to keys that were placed further
        // along before a removal.
        if (offset != Integer.MIN_VALUE + 1 && key.equals(((String[]) m.keys)[idx])) {
          break;
        }
        idx++;
        mask = m.mask;
      }
      // A negative offset includes the empty marker, meaning the key was not found.
      if (offset < 0 || offset >= fileSize - 8) return null;
      
      ByteBuffer buffer = (ByteBuffer) bufferHolder.get();
      if (buffer == null) return null;
      
      try {
        ((Buffer) buffer).position(offset);
        int kLen = buffer.getInt();
        int vLen = buffer.getInt();
        
        if (kLen <= 0 || vLen <= 0 || kLen > 1024 || vLen > 1024 * 1024 ||
          offset + 8 + kLen + vLen > fileSize) {
          return null;
        }
        
        // A new array is returned, unlike readValue, so the caller may keep it after later reads.
        byte[] value = new byte[vLen];
        ((Buffer) buffer).position(offset + 8 + kLen);
        buffer.get(value);
        return value;
      } catch (Exception e) {
        failed = true;
        return null;
      }
    } finally {
      lock.readLock().unlock();
    }
  }
  
  /**
   * Stores value under key and replaces any earlier record for that key. Values over 1 MB, null
   * arguments or a failed cache make this do nothing.
   */
  public final void write(String key, byte[] value) {
    int MAX_KEY_SIZE = 1024;
    int MAX_VALUE_SIZE = 1024 * 1024;
    if (failed || key == null || value == null ||
      key.length() > MAX_KEY_SIZE || value.length > MAX_VALUE_SIZE) {
      return;
    }
    
    byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
    int entrySize = 8 + keyBytes.length + value.length;
    
    lock.writeLock().lock();
    try {
      ByteBuffer buffer = (ByteBuffer) bufferHolder.get();
      if (buffer == null) {
        failed = true;
        return;
      }
      
      // Remove old entry if exists
      int oldOffset = keyOffsets.find(key);
      // The old record is freed before a slot is chosen, so its space is already available to
      // takeFreeSlot below.
      if (oldOffset != Integer.MIN_VALUE) {
        release(oldOffset);
      }
      
      // Try to reuse free slot
      int newOffset = takeFreeSlot(entrySize);
      // A freed block's first int holds its negated size, so negating it gives the block's length.
      int slotSize = newOffset != -1 ? -buffer.getInt(newOffset) : 0;
      // A leftover of 1 to 7 bytes cannot hold an 8-byte freed header. The block goes back to its
      // queue and the record is appended instead; for example, a 100-byte block for a 95-byte
      // entry.
      if (slotSize > entrySize && slotSize < entrySize + 8) {
        slots.bucketFor(slotSize).add(newOffset);
        newOffset = -1;
      }
      if (newOffset != -1) {
        writeEntry(buffer, newOffset, keyBytes, value);
        // With a leftover of 8 bytes or more, a freed header is written after the entry so that
        // the constructor scan can skip it. For example, a 100-byte block with a 60-byte entry
        // gets -40, 0 at offset + 60.
        if (slotSize > entrySize) {
          buffer.putInt(newOffset + entrySize, entrySize - slotSize);
          buffer.putInt(newOffset + entrySize + 4, 0);
        }
        keyOffsets.put(newOffset, key);
        return;
      }
      
      // Try append at end
      if (dataEnd + entrySize <= fileSize) {
        newOffset = dataEnd;
        writeEntry(buffer, newOffset, keyBytes, value);
        keyOffsets.put(newOffset, key);
        dataEnd += entrySize;
        return;
      }
      
      // Try compaction
      compact(buffer);
      
      // This second try follows compaction. If the record still does not fit, the cache is marked
      // failed and every later call is refused.
      if (dataEnd + entrySize <= fileSize) {
        newOffset = dataEnd;
        writeEntry(buffer, newOffset, keyBytes, value);
        keyOffsets.put(newOffset, key);
        dataEnd += entrySize;
        return;
      }
      
      failed = true;
    } catch (Exception e) {
      failed = true;
    } finally {
      lock.writeLock().unlock();
    }
  }
  
  /**
   * Marks the key's slot as removed, so later probes continue past it, and then frees the record's
   * space.
   */
  public final void remove(String key) {
    if (failed || key == null) return;
    lock.writeLock().lock();
    try {
      OffsetTable m = keyOffsets;
      int idx = OffsetTable.mix(key.hashCode());
      while (true) {
        idx &= m.mask;
        int offset = ((int[]) m.values)[idx];
        if (offset == Integer.MIN_VALUE) return;
        if (offset != Integer.MIN_VALUE + 1 && key.equals(((String[]) m.keys)[idx])) {
          ((int[]) m.values)[idx] = Integer.MIN_VALUE + 1;
          ((String[]) m.keys)[idx] = null;
          m.size--;
          release(offset);
          return;
        }
        idx++;
      }
    } finally {
      lock.writeLock().unlock();
    }
  }
  
  /**
   * Looks up the record's size, marks the block freed in the file, queues it for reuse and counts
   * it toward compaction. An offset with no stored size changes nothing, and any exception is
   * swallowed.
   */
  public final void release(int offset) {
    try {
      OffsetTable m = hashOffsets ;
      int idx = m.mask & (int) (offset * 2654435769L);
      
      // Look up and remove the size stored for this offset
      int size;
      for (;;)  {
        int[] keys = (int[]) m.keys;
        int current = keys[idx];
        if (current == Integer.MIN_VALUE) {
          size = Integer.MIN_VALUE;
          break;
        }
        if (current == offset) {
          size = ((int[]) m.values)[idx];
          keys[idx] = Integer.MIN_VALUE + 1 ;
          m.size-- ;
          break;
        }
        idx = (idx + 1) & m.mask ;
      }
      
      // No size was found for this offset, so the block is not marked or queued.
      if (size == Integer.MIN_VALUE) return;
      
      ByteBuffer buffer = (ByteBuffer) bufferHolder.get();
      if (buffer != null) {
        // The negated size and a zero value length form the freed header that the constructor scan
        // skips.
        buffer.putInt(offset, -size);
        buffer.putInt(offset + 4, 0);
      }
      
      // The block is queued under its size for takeFreeSlot to reuse, and the freed bytes are
      // counted toward the compaction threshold.
      slots.bucketFor(size).add(offset);
      freedBytes += size ;
      
      // Schedule a compaction after every 50 releases
      if (++releaseCount >= 50) {
        AppExecutors.instance.execute(new TaskRunnable(this,27), 2) ;
      }
    } catch (Exception e) {
    }
  }
  
  /**
   * Moves all live records to the start of the file in offset order, rebuilds both tables, empties
   * the free queues and zeroes the old tail. It is skipped when nothing is freed or the freed
   * bytes are under a quarter of dataEnd.
   */
  public final void compact(ByteBuffer buffer) {
    OffsetTable m = keyOffsets ;
    LruCache2 m_2 = slots ;
    
    // This check runs before the lock is taken. The write lock is reentrant, so calling compact
    // from write, which already holds it, works.
    if (m_2.count == 0) return;  // Nothing has been freed
    
    lock.writeLock().lock();
    try {
      // Compaction waits until at least a quarter of the used space is freed. With dataEnd 40000
      // and 9000 bytes freed, it skips and only resets the release count.
      if (freedBytes < dataEnd / 4) {
        releaseCount = 0;
        return;
      }
      
      // Collect live entries into pre-allocated arrays
      int i = 0;
      // Both scratch arrays grow together so that every live key fits.
      if (m.size > keyBuffer.length) {
        keyBuffer = new String[m.size];
        offsetBuffer = new int[m.size];
      }
      
      for (int idx = 0; idx < ((String[]) m.keys).length; idx++) {
        int offset = ((int[]) m.values)[idx];
        if (offset != Integer.MIN_VALUE && offset != Integer.MIN_VALUE + 1) {
          keyBuffer[i] = ((String[]) m.keys)[idx];
          offsetBuffer[i++] = offset;
        }
      }
      
      // Simple insertion sort for small arrays
      for (int j = 1; j < i; j++) {
        String tempKey = keyBuffer[j];
        int tempOffset = offsetBuffer[j];
        int k = j - 1;
        
        // Ascending offset order matters for the copy below. Each record moves to newPos, which
        // never exceeds its old offset, so no record is overwritten before it is read. Offsets
        // [120, 0, 60] become [0, 60, 120].
        while (k >= 0 && offsetBuffer[k] > tempOffset) {
          keyBuffer[k + 1] = keyBuffer[k];
          offsetBuffer[k + 1] = offsetBuffer[k];
          k--;
        }
        keyBuffer[k + 1] = tempKey;
        offsetBuffer[k + 1] = tempOffset;
      }
      
      // Reset state
      Arrays.fill((String[]) m.keys, null);
      // All keys are re-inserted below, so the key table starts empty instead of keeping removed
      // markers.
      Arrays.fill((int[]) m.values, Integer.MIN_VALUE);
      m.size = 0;
      Arrays.fill((OffsetQueue[]) m_2.buckets, 0, m_2.count, null);
      m_2.count = 0;
      // Only the keys of the size table need the empty marker. writeRecord overwrites a value
      // whenever it fills a key.
      Arrays.fill((int[]) hashOffsets.keys, Integer.MIN_VALUE);
      hashOffsets.size = 0;
      releaseCount = 0;
      freedBytes = 0;
      
      // Write compacted data
      int newPos = 0;
      // A record whose header no longer validates is dropped, and its key is not re-inserted.
      for (int j = 0; j < i; j++) {
        byte[] value = readValue(buffer, offsetBuffer[j]);
        if (value != null) {
          byte[] keyBytes = keyBuffer[j].getBytes(StandardCharsets.UTF_8);
          // readValue returns the shared buffer, so lastValueLength is passed to write only that
          // many bytes.
          writeRecord(buffer, newPos, keyBytes, value, lastValueLength);
          keyOffsets.insert(newPos, keyBuffer[j]);
          newPos += 8 + keyBytes.length + lastValueLength;
        }
      }
      // The old tail is zeroed so that a later constructor scan stops at the new dataEnd instead
      // of reading stale records.
      for (int p = newPos; p < dataEnd; p++) buffer.put(p, (byte) 0);
      dataEnd = newPos;
    } catch (Exception ignored) {
    } finally {
      lock.writeLock().unlock();
    }
  }
  
  /**
   * Copies a record's value into the shared valueBuffer and sets lastValueLength, returning that
   * buffer or null on a bad header. The contents are replaced on the next call.
   */
  public final byte[] readValue(ByteBuffer buffer, int offset) {
    try {
      ((Buffer) buffer).position(offset);
      int keyLen = buffer.getInt();
      int valueLen = buffer.getInt();
      
      // Validate lengths
      if (keyLen <= 0 || valueLen <= 0 || keyLen > 1024 || valueLen > 1024 * 1024 || offset + 8 + keyLen + valueLen > fileSize) {
        return null;
      }
      
      // Grow value buffer if needed
      if (valueLen > valueBuffer.length) {
        // The buffer only grows, so later reads of shorter values leave stale bytes after
        // lastValueLength.
        valueBuffer = new byte[valueLen];
      }
      
      ((Buffer) buffer).position(offset + 8 + keyLen);
      buffer.get(valueBuffer, 0, valueLen);
      lastValueLength = valueLen;
      
      return valueBuffer;
    } catch (Exception e) {
      failed = true;
      return null;
    }
  }
  
  @Override
  public final void close() {
    try {
      // force writes the mapped changes to the file before the channel and file are closed. Any
      // exception here is ignored.
      mappedBuffer.force();
      channel.close();
      file.close();
    } catch (Exception ignored) {
      // Failsafe
    }
  }
}

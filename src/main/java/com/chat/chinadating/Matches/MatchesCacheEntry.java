/*
 * Holds one cached match with its byte form. The constructor serializes the timestamp in
 * milliseconds (0 when absent), then the match object, through a pooled ByteArrayOutputStream.
 * deserialize reads them back in that order and rebuilds the entry, which serializes it again; it
 * returns null for input shorter than 12 bytes, an empty key or any read failure. isValid accepts
 * only entries with a key, a match and non-empty data, so a failed serialization, which leaves an
 * empty array, is rejected.
 */
package com.chat.chinadating.Matches;

import com.google.firebase.Timestamp;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

// Cached match entry together with its serialized form
public final class MatchesCacheEntry {
  public final String key;
  public final MatchesClass match;
  public final Timestamp timestamp;
  public final byte[] data; // serialized form

  public MatchesCacheEntry(String key, MatchesClass match, Timestamp timestamp, MatchesCacheManager cacheManager) {
    this.key = key;
    this.match = match;
    this.timestamp = timestamp;
    ByteArrayOutputStream bos = null;
    byte[] dataR;
    try {
      // The pool may hand back null, and then a fresh 2048-byte buffer is made; a reused buffer is
      // reset so its old bytes are not carried over, and it goes back to the pool in finally even
      // when serialization fails.
      bos = (ByteArrayOutputStream) cacheManager.byteBufferPool.acquire();
      if (bos == null) {
        bos = new ByteArrayOutputStream(2048);
      } else {
        bos.reset();
      }
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeLong(timestamp != null ? timestamp.toDate().getTime() : 0L);
      oos.writeObject(match);
      oos.flush();
      dataR = bos.toByteArray();
    } catch (Exception e) {
      dataR = new byte[0];
    } finally {
      if (bos != null) {
        try {
          cacheManager.byteBufferPool.release(bos);
        } catch (Exception ignored) {
        }
      }
    }
    this.data = dataR;
  }

  public static MatchesCacheEntry deserialize(String key, byte[] data, MatchesCacheManager cacheManager) {
    if (data != null && data.length >= 12) {
      try {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        long timestampMs = ois.readLong();
        Timestamp time = timestampMs > 0 ? new Timestamp(new Date(timestampMs)) : null;
        MatchesClass match = (MatchesClass) ois.readObject();
        match.setMatch_on(time);
        if (match != null && !TextUtils.isEmpty(key)) {
          return new MatchesCacheEntry(key, match, time, cacheManager);
        }
      } catch (Exception ignored) {
      }
    }
    return null;
  }

  public static boolean isValid(MatchesCacheEntry entry) {
    return entry != null && entry.match != null && !TextUtils.isEmpty(entry.key) && entry.data != null && entry.data.length > 0;
  }
}

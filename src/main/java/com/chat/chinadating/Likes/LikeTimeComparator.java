/*
 * Comparator for cache entries whose descending order puts the newest like at index 0.
 */
package com.chat.chinadating.Likes;

import com.google.firebase.Timestamp;

import java.util.Comparator;

// Newest first; entries without a timestamp go last.
public final class LikeTimeComparator implements Comparator<CacheEntry> {
    @Override
    public int compare(CacheEntry entry, CacheEntry entry2) {
        final Timestamp a = entry.timestamp;
        // The arguments are swapped in entry2.timestamp.compareTo(a) to reverse natural order.
        // With a at 10 s and entry2 at 20 s the result is positive, so entry2 comes first.
        return (a == null && entry2.timestamp == null)
                ? 0
                : a == null ? 1 : (entry2.timestamp == null ? -1 : entry2.timestamp.compareTo(a));
    }
}

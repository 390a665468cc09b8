package com.chat.chinadating.Loves;

import com.google.firebase.Timestamp;

import java.util.Comparator;

/**
 * Orders cache entries newest first; entries without a date go last.
 */
public final class LovesDateComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        Timestamp d1 = ((LovesCacheEntry) o1).updatedAt;
        Timestamp d2 = ((LovesCacheEntry) o2).updatedAt;
        if (d1 == null && d2 == null) return 0;
        if (d1 == null) return 1;
        if (d2 == null) return -1;
        // Arguments swapped for descending order: 10:00 sorts before 09:00.
        return d2.compareTo(d1); // Descending order
    }
}
